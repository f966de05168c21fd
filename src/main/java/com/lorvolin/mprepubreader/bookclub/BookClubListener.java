package com.lorvolin.mprepubreader.bookclub;

/**
 * What the book club and bookshelf tabs ask of their host activity.
 */
public interface BookClubListener {
    /** Opens the search for readers to follow. */
    void onFindBookFriends();

    /** Runs the host's main action for the tab (the title bar's primary button). */
    void onPrimaryAction();
}
