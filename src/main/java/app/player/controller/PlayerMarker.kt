/*
 * Declares an empty marker interface with no members.
 */
package app.player.controller

interface PlayerMarker
