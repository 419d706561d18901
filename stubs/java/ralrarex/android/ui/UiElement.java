package ralrarex.android.ui;

/** Stand-in for the maker's base of screen elements (ralrarex.android.ui.UiElement). */
public class UiElement {
}
