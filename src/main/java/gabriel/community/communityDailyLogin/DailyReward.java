/*
 * Immutable item id and count, built by RewardManager from each XML reward element.
 */
package gabriel.community.communityDailyLogin;

public class DailyReward
{
	private final int itemId;
	private final long count;

	public DailyReward(int itemId, long count)
	{
		this.itemId = itemId;
		this.count = count;
	}
	
	public int getItemId()
	{
		return itemId;
	}
	
	public long getCount()
	{
		return count;
	}
}
