package app.listeners;

/** Receives the button clicks of an AlertDialogFragment; id is the dialog's id. */
public interface DialogClickListener {
    void doPositiveClick(int id, boolean checked);

    void doNegativeClick(int id);

    void doNeutraleClick(int id, boolean checked);
}
