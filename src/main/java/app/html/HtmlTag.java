package app.html;

/** The elements HtmlReader knows, by their markup name; anything else is UNSUPPORTED. */
public enum HtmlTag {
    HTML("html"), BODY("body"), DIV("div"), P("p"), SPAN("span"), UL("ul"), LI("li"), BR("br"), A("a"), IMG("img"),
    STYLE("style"), WIDGET("widget"), UNSUPPORTED(null);

    /** Markup name of the element; null for UNSUPPORTED. */
    public final String tagName;

    HtmlTag(String tagName) {
        this.tagName = tagName;
    }
}
