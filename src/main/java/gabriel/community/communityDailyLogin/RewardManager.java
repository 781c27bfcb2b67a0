/*
 * Reads the reward elements of data/xml/gabriel/dailyLogin.xml once, when getInstance first builds
 * the instance, and afterwards only answers lookups by day string.
 */
package gabriel.community.communityDailyLogin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RewardManager
{
	protected static RewardManager instance;
	private Map<String, DailyReward> rewards = new HashMap<>();

	public static RewardManager getInstance()
	{
		if (instance == null)
			instance = new RewardManager();
		return instance;
	}
	
	protected RewardManager()
	{
		try
		{
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("data/xml/gabriel/dailyLogin.xml")).getElementsByTagName("reward");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element reward = (Element) nodes.item(i);
				// The day attribute is the key as written, so a later element with the same day
				// replaces an earlier one, and a lookup for a day absent from the file gives null.
				rewards.put(reward.getAttribute("day"), new DailyReward(Integer.parseInt(reward.getAttribute("itemId")), Long.parseLong(reward.getAttribute("count"))));
			}
		} catch (Exception e)
		{
			// Any failure (missing file, bad XML, non-numeric itemId or count) is only printed, so
			// rewards parsed before it stay loaded and the rest are missing.
			e.printStackTrace();
		}
	}
	
	public DailyReward getRewardForDay(String day)
	{
		return rewards.get(day);
	}
}
