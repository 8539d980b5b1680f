/*
 * Drives AbstractHibernateDAOImpl through CountingDAO, a subclass that opens a session from the
 * inherited factory, runs one native query and turns any failure into a DataException through
 * generateDataException. Session factories are built on H2 with an initial pool size of zero and
 * JDBC metadata defaults off, so building one does not itself open a connection. The tests expect
 * a plain DataException for a bad statement, DataConnectionException when nothing listens, and
 * IllegalStateException from initialize without a factory.
 */
package com.beltelix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.Test;

public class AbstractHibernateDAOImplTest {

	/** A caller's DAO, as the library expects it to be written. */
	static class CountingDAO extends AbstractHibernateDAOImpl {
		Number count(String sql) throws DataException {
			try (Session session = getSessionFactory().openSession()) {
				return (Number)session.createNativeQuery(sql).uniqueResult();
			} catch (Exception ex) {
				throw generateDataException(ex);
			}
		}
	}

	static SessionFactory sessionFactory(String url) {
		return new Configuration()
				.setProperty("hibernate.connection.url", url)
				.setProperty("hibernate.connection.username", "sa")
				.setProperty("hibernate.connection.initial_pool_size", "0")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false")
				.buildSessionFactory();
	}

	@Test
	public void runsQueriesAndMapsFailures() throws Exception {
		CountingDAO dao = new CountingDAO();
		dao.setSessionFactory(sessionFactory("jdbc:h2:mem:dao"));
		dao.initialize();
		assertEquals(3, dao.count("SELECT COUNT(*) FROM (VALUES 1, 2, 3)").intValue());
		try {
			dao.count("SELECT COUNT(*) FROM NO_SUCH_TABLE");
			fail("bad statement accepted");
		} catch (DataException ex) {
			// The exact class is compared, so a subclass such as DataConnectionException would not
			// pass here.
			assertEquals(DataException.class, ex.getClass());
			assertTrue(ex.getMessage(), ex.getMessage().contains("NO_SUCH_TABLE"));
		}
		dao.getSessionFactory().close();
	}

	@Test
	public void refusedConnectionIsDataConnectionException() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once gives a port with no listener, so the TCP
		// connect that H2 makes is refused.
		try (ServerSocket stopped = new ServerSocket(0)) {
			port = stopped.getLocalPort();
		}
		CountingDAO dao = new CountingDAO();
		dao.setSessionFactory(sessionFactory("jdbc:h2:tcp://localhost:" + port + "/mem:gone"));
		try {
			dao.count("SELECT 1");
			fail("connected to a stopped server");
		} catch (DataConnectionException expected) {
		}
		dao.getSessionFactory().close();
	}

	@Test(expected = IllegalStateException.class)
	public void initializeRefusesMissingSessionFactory() throws Exception {
		new CountingDAO().initialize();
	}
}
