package ecommerce_503.android.app.cart;

import android.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.ui.views.TextInputLayoutWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The cart note keeps what is typed and drops the "required" error once the user types. */
@RunWith(RobolectricTestRunner.class)
public class NoteTextWatcherTest {

    @Test
    public void typingClearsTheErrorAndKeepsTheText() {
        TextInputLayout layout = new TextInputLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light));
        layout.setErrorEnabled(true);
        layout.setError("  ");
        IntegrationsModel model = new IntegrationsModel();
        NoteTextWatcher watcher = new NoteTextWatcher(new TextInputLayoutWrapper(layout), model);
        watcher.onTextChanged("Leave at the door", 0, 0, 17);
        assertNull(layout.getError());
        assertFalse(layout.isErrorEnabled());
        assertEquals("Leave at the door", model.getValue());
        watcher.onTextChanged("", 0, 17, 0);
        assertEquals("", model.getValue());
    }
}
