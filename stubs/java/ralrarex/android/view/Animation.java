package ralrarex.android.view;

/** Stand-in for the maker's timed effect source (ralrarex.android.view.Animation). */
public interface Animation {

  /** How long the effect lasts, in milliseconds. */
  int getDuration();
}
