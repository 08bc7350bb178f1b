package listener;

import android.view.View;

/**Click listener that ignores click events.
*/
public final class NoOpClickListener implements View.OnClickListener{

  
    /**Does nothing when a click is received.
     * @param view the clicked view.
    */
    @Override
    public final void onClick(View view){
    }
}
