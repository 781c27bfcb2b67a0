// Stand-in for the l2r game server's database factory: plain JDBC connections to MariaDB.
// Settings (system properties): db.url, db.user, db.password.
package l2r;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class L2DatabaseFactory
{
	private static final L2DatabaseFactory instance = new L2DatabaseFactory();
	
	public static L2DatabaseFactory getInstance()
	{
		return instance;
	}
	
	public Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:mariadb://localhost:3306/test"), System.getProperty("db.user", "root"), System.getProperty("db.password", ""));
	}
}
