// Stand-in for the support library's android.support.v7.app.AppCompatActivity (appcompat-v7 27.1.x).
// setSupportActionBar hands the Toolbar to the framework (Activity.setActionBar), which shows the title, puts the
// options menu into the toolbar and reports the up arrow as android.R.id.home to onOptionsItemSelected.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.bar != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }
}
