package app.preview.render;

import events.InputSelectAction;
import app.page.ActionContext;
import com.tormenix.previewer.activities.BravoActivity;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * Holder whose field types depend on the constructor. source is an EditText or an
 * InputSelectAction, and owner is an ActionContext or a BravoActivity.
 */
public final class ListHolder {
    public final int kind;
    public final ArrayList items;
    public final Object source;
    public final ArrayList selections;
    public final Object owner;

    public ListHolder(ArrayList arrayList, ArrayList arrayList2, EditText editText, ActionContext actionContext, int kind) {
        this.kind = kind;
        this.items = arrayList;
        this.selections = arrayList2;
        this.source = editText;
        this.owner = actionContext;
    }

    /**
     * This form always sets kind to 2. The other form takes the id from the caller.
     */
    public ListHolder(ArrayList arrayList, InputSelectAction inputSelectAction, ArrayList arrayList2, BravoActivity bravoActivity) {
        this.kind = 2;
        this.items = arrayList;
        this.source = inputSelectAction;
        this.selections = arrayList2;
        this.owner = bravoActivity;
    }
}
