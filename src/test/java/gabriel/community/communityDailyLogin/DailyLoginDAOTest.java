/*
 * Runs DailyLoginDAO against a real database through L2DatabaseFactory. The schema comes from
 * sql/daily_login.sql once per class, and both tables and the online players are emptied around
 * every test, so the tests don't depend on each other. Each test enters a player the way the
 * server does, claims through the DAO, then checks the result both through the DAO and with raw
 * SQL. The expected item counts depend on dailyLogin.xml.
 */
package gabriel.community.communityDailyLogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import l2r.L2DatabaseFactory;
import l2r.gameserver.model.L2World;
import l2r.gameserver.model.actor.instance.L2PcInstance;

class DailyLoginDAOTest
{
	private final DailyLoginDAO dao = DailyLoginDAO.getInstance();

	@BeforeAll
	static void createTables() throws Exception
	{
		// The script is split on every semicolon, so it must contain none other than those ending
		// statements; the blank piece after the last one is skipped.
		for (String sql : Files.readString(Path.of("sql/daily_login.sql")).split(";"))
			if (!sql.isBlank())
				execute(sql);
	}

	/**
	 * Running before and after each test also clears the world, which resetAllLogins walks, so one
	 * test's players never reach another.
	 */
	@BeforeEach
	@AfterEach
	void emptyTables() throws Exception
	{
		execute("TRUNCATE TABLE daily_login");
		execute("TRUNCATE TABLE daily_login_claimed");
		L2World.getInstance().getPlayers().clear();
	}

	@Test
	void loginStoresNewCalendarAndLoadsClaimedDays() throws Exception
	{
		L2PcInstance player = enter(1);
		// Builds "0+day01+day02+…+day28" so one query sums all 28 columns; 0 shows the new row
		// exists and has no day claimed.
		String sum = "0";
		for (int i = 1; i <= 28; i++)
			sum += String.format("+day%02d", i);
		assertEquals(0, query("SELECT " + sum + " FROM daily_login WHERE char_id=1"));

		// Changing the row directly and then loading again shows claimed days come from the table.
		execute("UPDATE daily_login SET day02=1 WHERE char_id=1");
		dao.handleDailyLoad(player);
		assertTrue(dao.isDayClaimed(player, "day02"));
		assertFalse(dao.isDayClaimed(player, "day03"));
	}

	@Test
	void claimGivesTheDaysRewardAndOpensTheNextClaimTomorrow() throws Exception
	{
		L2PcInstance player = enter(2);
		dao.giveReward(player, dao.getNextRewardDay(player, true));

		assertEquals(10000, player.getItemCount(57));
		assertEquals(1, query("SELECT day01 FROM daily_login WHERE char_id=2"));
		// Compared by calendar date in the system zone: after a claim today the stored time must
		// fall on tomorrow.
		assertEquals(LocalDate.now().plusDays(1), LocalDate.ofInstant(Instant.ofEpochMilli(dao.getClaimedTime(player)), ZoneId.systemDefault()));
		assertFalse(dao.canClaimToday(player));
		// After day01 is claimed, passing true must still give day01 while false gives day02.
		assertEquals("day01", dao.getNextRewardDay(player, true));
		assertEquals("day02", dao.getNextRewardDay(player, false));
	}

	@Test
	void afterAllDaysOnlyTheDoneMessageIsLeft()
	{
		L2PcInstance player = enter(3);
		// Claiming 28 times in a row works only because giveReward itself does not enforce the
		// once-a-day lock that canClaimToday reports.
		for (int i = 0; i < 28; i++)
			dao.giveReward(player, dao.getNextRewardDay(player, false));
		assertEquals(1, player.getItemCount(6577));
		assertEquals("DONE", dao.getNextRewardDay(player, true));
		long claimed = dao.getClaimedTime(player);
		long adena = player.getItemCount(57);

		// "DONE" is not a reward day: giving it must change neither the item 57 count nor the
		// claim time.
		dao.giveReward(player, "DONE");
		assertEquals(adena, player.getItemCount(57));
		assertEquals(claimed, dao.getClaimedTime(player));
	}

	@Test
	void resetWipesEveryCalendarAndReloadsPlayersInTheWorld() throws Exception
	{
		L2PcInstance player = enter(4);
		dao.giveReward(player, "day01");
		dao.resetAllLogins();

		// Adding both counts makes one assertion require both tables to be empty.
		assertEquals(0, query("SELECT COUNT(*) FROM daily_login") + query("SELECT COUNT(*) FROM daily_login_claimed"));
		// The player stays in the world without entering again, so these checks pass only if the
		// reset also clears calendars already loaded.
		assertFalse(dao.isDayClaimed(player, "day01"));
		assertTrue(dao.canClaimToday(player));
	}

	/**
	 * Registering in L2World is what lets resetAllLogins reach this player.
	 */
	private L2PcInstance enter(int charId)
	{
		L2PcInstance player = new L2PcInstance(charId, "Player" + charId);
		L2World.getInstance().addPlayer(player);
		dao.handleDailyLoad(player);
		return player;
	}

	private static void execute(String sql) throws Exception
	{
		try (Connection con = L2DatabaseFactory.getInstance().getConnection())
		{
			con.createStatement().execute(sql);
		}
	}

	/**
	 * Fails the test, with the SQL as the message, when no row comes back; otherwise returns the
	 * first column as a long.
	 */
	private static long query(String sql) throws Exception
	{
		try (Connection con = L2DatabaseFactory.getInstance().getConnection(); ResultSet rs = con.createStatement().executeQuery(sql))
		{
			assertTrue(rs.next(), sql);
			return rs.getLong(1);
		}
	}
}
