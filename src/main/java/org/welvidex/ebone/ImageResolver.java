package org.welvidex.ebone;

/**
 * Turns an image definition read from a sprite file into the image a part draws.
 */
public interface ImageResolver {

	/**
	 * @param part the part that will hold the image
	 * @param def  the definition to resolve
	 * @return the image to draw in place of def
	 */
	ImagePart resolve(SpritePart part, ImageDef def);
}
