/*
 * Abstract Dialog base whose subclasses supply their content through buildContent; its constructor
 * passes a null context to Dialog.
 */
package app.dialog;

import android.app.Dialog;

import androidx.lifecycle.r_2;

import owner.StateOwner;

import ui.DialogContent;

/**
 * Classe de base pour une boîte de dialogue.
 */
public abstract class BaseDialog extends Dialog implements r_2, DialogComponent, StateOwner {

    protected BaseDialog() {
        super(null);
    }

    public abstract DialogContent buildContent();
}
