package adapter

/** Marks a screen that reacts to the category list (MainActivity, the live-TV PlayerFragment). */
interface CategoryClickListener
