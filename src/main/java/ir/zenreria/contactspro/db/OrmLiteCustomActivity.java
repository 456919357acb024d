package ir.zenreria.contactspro.db;

import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.ParameterizedType;

/**
 * An AppCompat activity that holds the database helper named by its type argument, as ORMLite's
 * own base activity does, and releases it when destroyed.
 */
public abstract class OrmLiteCustomActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {

    private H helper;

    @SuppressWarnings("unchecked")
    public H getHelper() {
        if (helper == null) {
            Class<H> helperClass = (Class<H>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            helper = OpenHelperManager.getHelper(this, helperClass);
        }
        return helper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
