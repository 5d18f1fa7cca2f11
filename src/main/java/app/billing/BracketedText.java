/*
 * Wraps a string whose toString puts it in angle brackets, so the text id prints as <id>.
 */
package app.billing;

public final class BracketedText {
    public final int type;
    public final String text;
    public BracketedText(String strict) {
        this.type = 2;
        this.text = strict;
    }
 @Override
 public final String toString() {
     switch (this.type) {
         case 2:
             return "<" + this.text + ">";
         default:
         return super.toString();
     }
     }
     }
