package com.garvevik.dog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. Each subclass supplies its layout and its parents; by default this
 * class sets the layout's Toolbar as the action bar and offers Up where a parent exists.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    private static final ParentResolver parentResolver = new ParentResolver();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Names of the classes that Up may open, tried in order.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Sets the subclass's layout. onCreate calls it first, so subclasses can look their views up
     * right after super.onCreate.
     */
    protected abstract void setContentView();

    /**
     * A hook for loading an ad later than onCreate. It does nothing here.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            if (isParentReachable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent(this, ParentResolver.findParentClass(this));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }
}
