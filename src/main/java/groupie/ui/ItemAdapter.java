package groupie.ui;

/**
 * Fixes the view holder type argument to g_2, so subclasses need not supply it.
 */
public class ItemAdapter extends com.xwray.groupie.e_2<com.xwray.groupie.g_2> {}
