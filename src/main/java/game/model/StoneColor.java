/*
 * The two stone colours, each carrying a numeric value of 0 or 1, with helpers for the opposite
 * colour and lowercase names.
 */
package game.model;

public enum StoneColor {
	BLACK(0), WHITE(1);
	
	public static StoneColor opposite(StoneColor color){
		// Only value 0 maps to WHITE; the other colour maps to BLACK.
		return color.value==0 ? StoneColor.WHITE : StoneColor.BLACK;
	}
	
	public final int value;
	
	private StoneColor(int value) {
		this.value=value;
	}	
	public final boolean isWhite() {
		return value==1;
	}	
	
	@Override
	public final String toString() {
		return value==0 ? "black" : "white";
	}
}
