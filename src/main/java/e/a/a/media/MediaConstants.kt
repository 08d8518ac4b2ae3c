/*
 * Declares an empty class that holds no members or constants.
 */
package e.a.a.media

class MediaConstants
