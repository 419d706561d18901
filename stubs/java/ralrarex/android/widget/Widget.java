package ralrarex.android.widget;

/** Stand-in for the maker's widget (ralrarex.android.widget.Widget): something the screen shows. */
public abstract class Widget {
}
