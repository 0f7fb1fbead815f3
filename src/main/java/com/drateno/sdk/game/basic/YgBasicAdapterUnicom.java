/*
 * Takes every behaviour from YgBasicAdapterBase unchanged, adding nothing.
 */
package com.drateno.sdk.game.basic;

public class YgBasicAdapterUnicom extends YgBasicAdapterBase {
}
