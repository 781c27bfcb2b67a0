// Stand-in for the l2r game server's player: an object id, a name, the items it holds by item id,
// and messages printed to standard output.
package l2r.gameserver.model.actor.instance;

import java.util.HashMap;
import java.util.Map;

public class L2PcInstance
{
	private final int objectId;
	private final String name;
	private final Map<Integer, Long> items = new HashMap<>();
	private long loggedInTime;
	
	public L2PcInstance(int objectId, String name)
	{
		this.objectId = objectId;
		this.name = name;
	}
	
	public int getObjectId()
	{
		return objectId;
	}
	
	public void setLoggedInTime(long time)
	{
		loggedInTime = time;
	}
	
	public void sendMessage(String message)
	{
		System.out.println(name + ": " + message);
	}
	
	public void addItem(String process, int itemId, long count, Object reference, boolean sendMessage)
	{
		items.merge(itemId, count, Long::sum);
		if (sendMessage)
			sendMessage("You received " + count + " of item " + itemId + " (" + process + ").");
	}
	
	public long getItemCount(int itemId)
	{
		return items.getOrDefault(itemId, 0L);
	}
}
