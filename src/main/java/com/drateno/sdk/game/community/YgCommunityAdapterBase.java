/*
 * Empty base type returned by getCommunityAdapter; it declares no members.
 */
package com.drateno.sdk.game.community;

public abstract class YgCommunityAdapterBase {
}
