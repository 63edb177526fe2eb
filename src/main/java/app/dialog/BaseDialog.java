/*
 * Abstract Dialog base whose subclasses supply their content through buildContent, which becomes
 * the dialog's content view when it is created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.r_2;

import owner.StateOwner;

import ui.DialogContent;

/**
 * Classe de base pour une boîte de dialogue.
 */
public abstract class BaseDialog extends Dialog implements r_2, DialogComponent, StateOwner {

    protected BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent());
    }

    public abstract DialogContent buildContent();
}
