/*
 * Keeps a 28-day login reward calendar for each character, caching per-day claim flags in memory
 * and mirroring them to a day-flag table plus a table holding the earliest time of the next claim.
 * loadPlayerData must fill the cache before getNextRewardDay, isDayClaimed or giveReward run,
 * since those read the cache entry directly. giveReward grants the item, marks the day in the
 * cache, writes all 28 flags back and moves the next claim time to just after the coming midnight.
 * resetAllLogins empties both tables and the cache, then reloads every online player.
 */
package gabriel.community.communityDailyLogin;

import com.yworks.util.annotation.Obfuscation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import l2r.L2DatabaseFactory;
import l2r.gameserver.model.L2World;
import l2r.gameserver.model.actor.instance.L2PcInstance;

@Obfuscation(applyToMembers = false)
public class DailyLoginDAO
{
	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	protected static DailyLoginDAO instance;
	/**
	 * Cache keyed by player object id; each loadPlayerData call replaces the entry for that
	 * player.
	 */
	private Map<Integer, PlayerLoginData> loginData = new LinkedHashMap<>();

	/**
	 * Binds 57 parameters in order: char_id plus the 28 day flags for the insert, then the same 28
	 * flags again for the duplicate-key update.
	 */
	private static String updateDailyLoginSql = "INSERT INTO daily_login (char_id, day01, day02, day03, day04, day05, day06, day07, day08, day09, day10, day11, day12, day13, day14, day15, day16, day17, day18, day19, day20, day21, day22, day23, day24, day25, day26, day27, day28) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE day01=?,day02=?,day03=?,day04=?,day05=?,day06=?,day07=?,day08=?,day09=?,day10=?,day11=?,day12=?,day13=?,day14=?,day15=?,day16=?,day17=?,day18=?,day19=?,day20=?,day21=?,day22=?,day23=?,day24=?,day25=?,day26=?,day27=?,day28=? ";
	/**
	 * The claim time fills both the insert value and the update value, so the same parameter is
	 * bound twice.
	 */
	private static String claimedUpsertSql = "INSERT INTO daily_login_claimed (char_id, claimed) VALUES (?,?) ON DUPLICATE KEY UPDATE claimed=? ";
	
	private static String selectDailyLoginSql = "SELECT * FROM daily_login WHERE char_id=?";
	private static String selectClaimedSql = "SELECT * FROM daily_login_claimed WHERE char_id=?";
	private static String truncateClaimedSql = "TRUNCATE TABLE daily_login_claimed;";
	private static String truncateDailyLoginSql = "TRUNCATE TABLE daily_login;";

	@Obfuscation(applyToMembers = false)
	public static DailyLoginDAO getInstance()
	{
		if (instance == null)
			instance = new DailyLoginDAO();
		return instance;
	}
	
	public void setNextClaimTime(L2PcInstance player)
	{
		// Example: a call at 15:30:20.456 on the 10th gives 00:00:01.456 on the 11th in the
		// default time zone, because the millisecond field keeps its current value.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 1);
		long claimTime = calendar.getTimeInMillis();
		
		try (Connection con = L2DatabaseFactory.getInstance().getConnection();)
		{
			try (PreparedStatement ps = con.prepareStatement(claimedUpsertSql))
			{
				ps.setInt(1, player.getObjectId());
				ps.setLong(2, claimTime);
				ps.setLong(3, claimTime);
				ps.executeUpdate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public long getClaimedTime(L2PcInstance player)
	{
		// Stays 0 when the player has no row or the query fails.
		long claimTime = 0;
		try (Connection con = L2DatabaseFactory.getInstance().getConnection();)
		{
			try (PreparedStatement ps = con.prepareStatement(selectClaimedSql))
			{
				ps.setInt(1, player.getObjectId());
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						claimTime = rs.getLong("claimed");
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return claimTime;
	}
	
	public boolean canClaimToday(L2PcInstance player)
	{
		try (Connection con = L2DatabaseFactory.getInstance().getConnection();)
		{
			try (PreparedStatement ps = con.prepareStatement(selectClaimedSql))
			{
				ps.setInt(1, player.getObjectId());
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						// Uses the first row only, and allows the claim once the stored next-claim
						// time has passed.
						return rs.getLong("claimed") < Calendar.getInstance().getTimeInMillis();
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// No stored row, or a failed query, counts as claimable.
		return true;
	}
	
	@Obfuscation(applyToMembers = false)
	public void handleDailyLoad(L2PcInstance player)
	{
		// Loading first matters, because dailyLoginInsert does nothing without a cache entry; the
		// write-back then creates the table row if it is missing.
		loadPlayerData(player);
		dailyLoginInsert(player);
	}
	
	@Obfuscation(applyToMembers = false)
	public void handleInsertDaily(L2PcInstance player)
	{
		dailyLoginInsert(player);
	}
	
	public void resetAllLogins()
	{
		try (Connection con = L2DatabaseFactory.getInstance().getConnection();)
		{
			try (PreparedStatement ps1 = con.prepareStatement(truncateClaimedSql); PreparedStatement ps2 = con.prepareStatement(truncateDailyLoginSql))
			{
				// Both tables are emptied before the cache is cleared and the online players are
				// reloaded.
				ps1.executeUpdate();
				ps2.executeUpdate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		loginData.clear();
		
		for (L2PcInstance player : L2World.getInstance().getPlayers())
		{
			// Online players get their logged-in time reset to now, then reload from the emptied
			// tables.
			player.setLoggedInTime(Calendar.getInstance().getTimeInMillis());
			loadPlayerData(player);
		}
		
	}
	
	public void giveReward(L2PcInstance player, String day)
	{
		// "DONE" is what getNextRewardDay returns once no unclaimed day is left.
		if (day.equals("DONE"))
		{
			player.sendMessage("You already received all rewards for this month! Come back again!");
			return;
		}
		
		PlayerLoginData plData = loginData.get(player.getObjectId());
		DailyReward dr = RewardManager.getInstance().getRewardForDay(day);
		player.addItem("Daily Login Reward day: " + day, dr.getItemId(), dr.getCount(), player, true);
		// The cache flag is set before handleInsertDaily because the write-back reads the flags
		// from the cache; the next claim time is stored after that.
		plData.setDayStatus(day, 1);
		handleInsertDaily(player);
		setNextClaimTime(player);
	}
	
	/**
	 * Walks the days in the map's iteration order. With needsHigher false it returns the first
	 * unclaimed day. With needsHigher true and a claim allowed, it returns the first unclaimed
	 * day; with no claim allowed, it returns the day before the first unclaimed one. Example:
	 * day01 to day03 claimed and no claim allowed gives "day03"; if day01 is unclaimed it gives
	 * "". A fully claimed calendar gives "DONE".
	 */
	public String getNextRewardDay(L2PcInstance player, boolean needsHigher)
	{
		PlayerLoginData plData = loginData.get(player.getObjectId());
		
		String lastDay = "";
		for (Map.Entry<String, Integer> entry : plData.getDays().entrySet())
		{
			String day = entry.getKey();
			int claimed = entry.getValue();
			
			if (needsHigher)
			{
				// Runs a database query on each loop pass.
				if (getInstance().canClaimToday(player))
				{
					if (claimed == 0)
					{
						return day;
					}
				} else
				{
					if (claimed == 0)
					{
						return lastDay;
					}
				}
			} else
			{
				if (claimed == 0)
				{
					return day;
				}
			}
			
			lastDay = day;
		}
		
		return "DONE";
	}
	
	
	public boolean isDayClaimed(L2PcInstance player, String day)
	{
		PlayerLoginData plData = loginData.get(player.getObjectId());
		
		// A stored flag of 1 means the day was claimed.
		return plData.getDays().get(day) == 1;
	}
	
	
	
	@Obfuscation(applyToMembers = false)
	public void dailyLoginInsert(L2PcInstance player)
	{
		PlayerLoginData plData = loginData.get(player.getObjectId());
		if (plData == null)
			return;

		try (Connection con = L2DatabaseFactory.getInstance().getConnection();)
		{
			try (PreparedStatement ps = con.prepareStatement(updateDailyLoginSql))
			{
				// Parameter index: 1 is char_id, 2 to 29 are the insert flags and 30 to 57 are the
				// update flags.
				int i = 1;
				// Insert section
				ps.setInt(i++, plData.getCharId());// charId
				ps.setInt(i++, plData.getDays().get("day01"));
				ps.setInt(i++, plData.getDays().get("day02"));
				ps.setInt(i++, plData.getDays().get("day03"));
				ps.setInt(i++, plData.getDays().get("day04"));
				ps.setInt(i++, plData.getDays().get("day05"));
				ps.setInt(i++, plData.getDays().get("day06"));
				ps.setInt(i++, plData.getDays().get("day07"));
				ps.setInt(i++, plData.getDays().get("day08"));
				ps.setInt(i++, plData.getDays().get("day09"));
				ps.setInt(i++, plData.getDays().get("day10"));
				ps.setInt(i++, plData.getDays().get("day11"));
				ps.setInt(i++, plData.getDays().get("day12"));
				ps.setInt(i++, plData.getDays().get("day13"));
				ps.setInt(i++, plData.getDays().get("day14"));
				ps.setInt(i++, plData.getDays().get("day15"));
				ps.setInt(i++, plData.getDays().get("day16"));
				ps.setInt(i++, plData.getDays().get("day17"));
				ps.setInt(i++, plData.getDays().get("day18"));
				ps.setInt(i++, plData.getDays().get("day19"));
				ps.setInt(i++, plData.getDays().get("day20"));
				ps.setInt(i++, plData.getDays().get("day21"));
				ps.setInt(i++, plData.getDays().get("day22"));
				ps.setInt(i++, plData.getDays().get("day23"));
				ps.setInt(i++, plData.getDays().get("day24"));
				ps.setInt(i++, plData.getDays().get("day25"));
				ps.setInt(i++, plData.getDays().get("day26"));
				ps.setInt(i++, plData.getDays().get("day27"));
				ps.setInt(i++, plData.getDays().get("day28"));

				// Update section
				ps.setInt(i++, plData.getDays().get("day01"));
				ps.setInt(i++, plData.getDays().get("day02"));
				ps.setInt(i++, plData.getDays().get("day03"));
				ps.setInt(i++, plData.getDays().get("day04"));
				ps.setInt(i++, plData.getDays().get("day05"));
				ps.setInt(i++, plData.getDays().get("day06"));
				ps.setInt(i++, plData.getDays().get("day07"));
				ps.setInt(i++, plData.getDays().get("day08"));
				ps.setInt(i++, plData.getDays().get("day09"));
				ps.setInt(i++, plData.getDays().get("day10"));
				ps.setInt(i++, plData.getDays().get("day11"));
				ps.setInt(i++, plData.getDays().get("day12"));
				ps.setInt(i++, plData.getDays().get("day13"));
				ps.setInt(i++, plData.getDays().get("day14"));
				ps.setInt(i++, plData.getDays().get("day15"));
				ps.setInt(i++, plData.getDays().get("day16"));
				ps.setInt(i++, plData.getDays().get("day17"));
				ps.setInt(i++, plData.getDays().get("day18"));
				ps.setInt(i++, plData.getDays().get("day19"));
				ps.setInt(i++, plData.getDays().get("day20"));
				ps.setInt(i++, plData.getDays().get("day21"));
				ps.setInt(i++, plData.getDays().get("day22"));
				ps.setInt(i++, plData.getDays().get("day23"));
				ps.setInt(i++, plData.getDays().get("day24"));
				ps.setInt(i++, plData.getDays().get("day25"));
				ps.setInt(i++, plData.getDays().get("day26"));
				ps.setInt(i++, plData.getDays().get("day27"));
				ps.setInt(i++, plData.getDays().get("day28"));
				ps.executeUpdate();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void loadPlayerData(L2PcInstance player)
	{
		PlayerLoginData plData = new PlayerLoginData(player.getObjectId());
		try (Connection con = L2DatabaseFactory.getInstance().getConnection();)
		{
			try (PreparedStatement ps = con.prepareStatement(selectDailyLoginSql))
			{
				ps.setInt(1, player.getObjectId());
				try (ResultSet rs = ps.executeQuery())
				{
					// Day columns start after char_id
					int i = 2;
					while (rs.next())
					{
						for (int j = 0; j < 28; j++)
						{
							String key = rs.getMetaData().getColumnName(i);
							plData.setDayStatus(key, rs.getInt(key));
							i++;
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// An entry is cached even when no row exists or the query fails, so later lookups get a
		// fresh PlayerLoginData object.
		loginData.put(player.getObjectId(), plData);
	}
	
}
