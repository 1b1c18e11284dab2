package adapter

/** Marks the receiver of a channel chosen in a channel list (the live-TV PlayerFragment). */
interface ChannelClickListener
