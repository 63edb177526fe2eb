package app.dialog;

/** Marks a dialog component. */
public interface DialogComponent {
}
