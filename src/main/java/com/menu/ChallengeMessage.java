package com.menu;

/** a challenge of the list: its id, its song and its stake*/
public class ChallengeMessage {
	public int ID, songID, coins;
}
