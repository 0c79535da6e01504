package androidx.lifecycle.viewmodel.savedstate;

public final class R {
  private R() {}

  /** auto-generated */
  public static final class id {
    public static final int view_tree_saved_state_registry_owner = 0x7f0a0a33;
    public static final int view_tree_view_model_store_owner = 0x7f0a0a34;

    private id() {}
  }
}
