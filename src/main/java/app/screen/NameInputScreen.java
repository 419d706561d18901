/*
 * Collects a name through a form holding a label, a text field seeded with the given name, a
 * confirm button and a back button. A caller blocks in waitForResult, which runs the form's update
 * loop one frame at a time until onButtonPressed sets finished. Confirming checks the text's
 * display width and forbidden characters, then either stores the accepted result or shows an error
 * dialog and keeps the form open. The back button ends with a null result.
 */
package app.screen;

import ralrarex.android.g.Item;
import ralrarex.android.g.Form;
import ralrarex.android.g.StringItem;
import ralrarex.android.g.TextField;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

public final class NameInputScreen extends Form
{

    private int maxLength;
    private StringItem inputField;
    private TextField readingField;
    private ralrarex.android.g.Button confirmButton;
    private ralrarex.android.g.Button backButton;
    private boolean finished;
    private Screen parentScreen;
    public String initialName;
    public String defaultName;
    public String result;

    public NameInputScreen()
    {
    }

    public NameInputScreen(String label, String name)
    {
        defaultName = name;
        // The limit is in width units from the confirm check, not characters: narrow characters
        // count 1 and others 2, so 14 allows 14 narrow or 7 wide characters.
        maxLength = 14;
        inputField = new StringItem(label);
        readingField = new TextField(name);
        confirmButton = new ralrarex.android.g.Button("\u6c7a\u5b9a");
        backButton = new ralrarex.android.g.Button("\u623b\u308b");
        // Captured right after the field is built, so it holds the field's starting text; confirm
        // compares against it to tell an untouched name from an edited one.
        initialName = readingField.text;
        
        append(inputField);
        append(readingField);
        append(confirmButton);
        append(backButton);
    }
    
    public final String waitForResult(Screen screen)
    {
        // Polls every 100 ms until the parent screen clears flag bit 0x100000 before the input
        // loop starts.
        while((screen.getFlags() & 0x100000) != 0) 
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException e) { }
        parentScreen = screen;
        // finished is reset on entry, so the same form can be waited on again; each pass runs one
        // form update and then yields one frame.
        for(finished = false; !finished;)
        {
            super.update();
            IApplication.waitFrames(1);
        }

        return result;
    }

    @Override
    public final void onButtonPressed(Item widget, int event)
    {
        if(event == 1)
        {
            if(widget == confirmButton)
            {
                // Newlines become spaces before measuring, so a multi-line entry is checked and
                // stored as one line.
                String s = readingField.text.replace('\n', ' ');
                int width = 0;
                for(int l = 0; l < s.length(); l++)
                {
                    char c = s.charAt(l);
                    // Printable ASCII (space through tilde) and the half-width range U+FF61 to
                    // U+FF9F count as one unit, everything else as two; for example two ASCII
                    // letters plus one kanji give 4.
                    boolean narrow = c < '\177' && c >= ' ' || c > '\uFF60' && c <= '\uFF9F';
                    if(narrow)
                        width++;
                    else
                        width += 2;
                }

                // Later checks overwrite earlier ones, so an empty name reports 3 and a too-long
                // name containing a slash reports 2.
                int error = 0;
                if(width > maxLength)
                    error = 1;
                if(s.indexOf("/") >= 0 || s.indexOf("|") >= 0 || s.indexOf("<") >= 0 || s.indexOf(">") >= 0)
                    error = 2;
                if(s.length() == 0)
                    error = 3;
                if(error == 0)
                {
                    result = s;
                    // an edited name is marked with a trailing backspace
                    if(result.equals(initialName))
                        result = defaultName;
                    else
                        result = result + "\b";
                    Screen screen = parentScreen;
                    finished = true;
                } else
                if(error == 1)
                {
                    // In wide mode the number shown in the message is halved, so the dialog states
                    // 7 instead of 14; the check above still used maxLength.
                    int limit = maxLength;
                    if(LocaleUtil.isWideMode())
                        limit /= 2;
                    ralrarex.android.ui.MessageDialog dialog = new ralrarex.android.ui.MessageDialog(1, LocaleUtil.translate("\uFF92\uFF6F\uFF7E\uFF70\uFF7C\uFF9E"));
                    dialog.setMessage(StringUtil.format(LocaleUtil.translate("\u5168\u89D2<0>\u6587\u5b57\u4EE5\u5185\u306b\u3057\u3066\u4E0B\u3055\u3044"), String.valueOf(limit)));
                    dialog.show();
                } else
                if(error == 2)
                {
                    ralrarex.android.ui.MessageDialog dialog = new ralrarex.android.ui.MessageDialog(1, LocaleUtil.translate("\uFF92\uFF6F\uFF7E\uFF70\uFF7C\uFF9E"));
                    dialog.setMessage("\u30B7\u30B9\u30C6\u30E0\u306E\u90FD\u5408\u4E0A / | < > \\ \u306F\u4F7F\u3048\u307E\u305B\u3093");
                    dialog.show();
                } else
                if(error == 3)
                {
                	ralrarex.android.ui.MessageDialog dialog = new ralrarex.android.ui.MessageDialog(1, LocaleUtil.translate("\uFF92\uFF6F\uFF7E\uFF70\uFF7C\uFF9E"));
                	dialog.setMessage("\u540D\u524D\u3092\u5165\u529B\u3057\u3066\u4E0B\u3055\u3044");
                	dialog.show();
                }
            } else
            {
                // Any button other than confirm on event 1 cancels with a null result.
                result = null;
                Screen screen = parentScreen;
                finished = true;
            }
        }
    }
}
