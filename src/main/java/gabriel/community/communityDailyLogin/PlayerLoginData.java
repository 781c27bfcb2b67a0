/*
 * Holds one character's 28-day calendar as a map from day key to status, starting with every day
 * at 0.
 */
package gabriel.community.communityDailyLogin;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerLoginData
{
	private final int charId;
	private final Map<String, Integer> days = new LinkedHashMap<>();

	public PlayerLoginData(int charId)
	{
		this.charId = charId;
		// Keys run "day01" to "day28", zero-padded, and the LinkedHashMap iterates in that order.
		for (int i = 1; i <= 28; i++)
			days.put(String.format("day%02d", i), 0);
	}
	
	public int getCharId()
	{
		return charId;
	}
	
	public Map<String, Integer> getDays()
	{
		return days;
	}
	
	/**
	 * A key outside day01 to day28 is added as a new entry, not rejected.
	 */
	public void setDayStatus(String day, int status)
	{
		days.put(day, status);
	}
}
