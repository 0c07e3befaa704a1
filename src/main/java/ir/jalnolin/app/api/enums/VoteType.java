/*
 * Vote directions; getVote maps VOTE_DOWN to -1 and VOTE_UP to 1.
 */
package ir.jalnolin.app.api.enums;

public enum VoteType {
	VOTE_UP, VOTE_DOWN;

	public static int getVote(VoteType voteType) {
		int vote = 1;
		switch (voteType) {
		case VOTE_DOWN:
			vote = -1;
			break;

		}
		return vote;
	}
}
