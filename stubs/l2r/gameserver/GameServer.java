// Stand-in for the l2r game server: reads commands from standard input, one a line, and drives the
// daily login calendar as enter-world, the community board, logout and the monthly reset do.
// Commands: login <charId> <name>, claim <charId>, status <charId>, logout <charId>, reset.
package l2r.gameserver;

import java.util.Date;
import java.util.Scanner;

import gabriel.community.communityDailyLogin.DailyLoginDAO;
import l2r.gameserver.model.L2World;
import l2r.gameserver.model.actor.instance.L2PcInstance;

public class GameServer
{
	public static void main(String[] args)
	{
		DailyLoginDAO dao = DailyLoginDAO.getInstance();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine())
		{
			String line = in.nextLine().trim();
			String[] cmd = line.split("\\s+");
			int charId = cmd.length > 1 && cmd[1].matches("\\d{1,9}") ? Integer.parseInt(cmd[1]) : -1;
			L2PcInstance player = L2World.getInstance().getPlayer(charId);
			if (line.equals("reset"))
			{
				dao.resetAllLogins();
				System.out.println("All daily login calendars were reset.");
			} else if (cmd[0].equals("login") && cmd.length == 3 && charId >= 0)
			{
				player = new L2PcInstance(charId, cmd[2]);
				L2World.getInstance().addPlayer(player);
				dao.handleDailyLoad(player);
				player.sendMessage("Next reward: " + dao.getNextRewardDay(player, true) + ", can claim now: " + dao.canClaimToday(player));
			} else if (cmd.length != 2 || !cmd[0].matches("claim|status|logout"))
			{
				System.out.println("Unknown command: " + line);
			} else if (player == null)
			{
				System.out.println("Not logged in: " + cmd[1]);
			} else if (cmd[0].equals("claim"))
			{
				if (dao.canClaimToday(player))
					dao.giveReward(player, dao.getNextRewardDay(player, true));
				else
					player.sendMessage("Your next reward can be claimed from " + new Date(dao.getClaimedTime(player)) + ".");
			} else if (cmd[0].equals("status"))
			{
				StringBuilder status = new StringBuilder();
				for (int i = 1; i <= 28; i++)
				{
					String day = String.format("day%02d", i);
					status.append(day).append(dao.isDayClaimed(player, day) ? " claimed, " : " open, ");
				}
				player.sendMessage(status + "next reward: " + dao.getNextRewardDay(player, false));
			} else
			{
				dao.handleInsertDaily(player);
				L2World.getInstance().removePlayer(player);
				player.sendMessage("Logged out.");
			}
		}
	}
}
