package app.preview.render;

import events.InputSelectAction;
import app.page.Component;
import com.tormenix.previewer.activities.BravoActivity;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * Holder whose field types depend on the constructor. source is an EditText or an
 * InputSelectAction, and owner is an Component or a BravoActivity.
 */
public final class ListHolder {
    public final int kind;
    public final ArrayList items;
    public final Object source;
    public final ArrayList selections;
    public final Object owner;

    public ListHolder(ArrayList items, ArrayList selections, EditText editText, Component component, int kind) {
        this.kind = kind;
        this.items = items;
        this.selections = selections;
        this.source = editText;
        this.owner = component;
    }

    /**
     * This form always sets kind to 2. The other form takes the id from the caller.
     */
    public ListHolder(ArrayList items, InputSelectAction inputSelectAction, ArrayList selections, BravoActivity bravoActivity) {
        this.kind = 2;
        this.items = items;
        this.source = inputSelectAction;
        this.selections = selections;
        this.owner = bravoActivity;
    }
}
