/*
 * Empty class with no fields or methods.
 */
package com.priratix.mahjong;

public class NativeMethed {
}
