/*
 * Adds no members, so it maps characters exactly as the inherited WCharMapperCT41 does.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.printlib;

public class WCharMapperCT43CustomFont
	extends WCharMapperCT41
{

}
