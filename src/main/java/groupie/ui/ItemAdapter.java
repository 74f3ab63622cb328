package groupie.ui;

/**
 * Fixes the view holder type argument to GroupieViewHolder, so subclasses need not supply it.
 */
public class ItemAdapter extends com.xwray.groupie.GroupAdapter<com.xwray.groupie.GroupieViewHolder> {}
