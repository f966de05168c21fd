/*
 * Marker interface with no members, implemented by BookClubFragment.
 */
package app.bookclub2;

interface BookClubHost {
}
