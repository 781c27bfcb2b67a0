// Stand-in for the l2r game server's world: the players that are logged in, by object id.
package l2r.gameserver.model;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import l2r.gameserver.model.actor.instance.L2PcInstance;

public class L2World
{
	private static final L2World instance = new L2World();
	private final Map<Integer, L2PcInstance> players = new ConcurrentHashMap<>();
	
	public static L2World getInstance()
	{
		return instance;
	}
	
	public Collection<L2PcInstance> getPlayers()
	{
		return players.values();
	}
	
	public L2PcInstance getPlayer(int objectId)
	{
		return players.get(objectId);
	}
	
	public void addPlayer(L2PcInstance player)
	{
		players.put(player.getObjectId(), player);
	}
	
	public void removePlayer(L2PcInstance player)
	{
		players.remove(player.getObjectId());
	}
}
