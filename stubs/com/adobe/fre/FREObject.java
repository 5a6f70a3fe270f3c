// Stand-in for the AIR runtime's FREObject: the runtime is a host program that no registry serves.
package com.adobe.fre;

/**
 * Empty here; AIR's FREObject carries ActionScript values.
 */
public class FREObject
{
}
