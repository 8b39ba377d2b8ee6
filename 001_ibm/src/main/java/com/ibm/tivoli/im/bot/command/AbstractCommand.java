/*
 * Base for bot commands: each gives a help text and a process step that turns a message into a
 * reply, and can use lookups of server records run as a default integration user. Every lookup
 * opens an MboSet, narrows it with a where clause built from escaped values, reads the first row
 * and closes the set in a finally block; failures are logged as warnings and become null. Commands
 * are handed out as clones of a registered prototype, so cached user info belongs to each copy.
 */
package com.ibm.tivoli.im.bot.command;

import java.rmi.RemoteException;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;

public abstract class AbstractCommand implements Cloneable {

	protected static MXLogger logger = FixedLoggers.MAXIMOLOGGER;
	
	public abstract String process(String fullMessage, String person);
	public abstract String help();
	 
	private UserInfo mxUserInfo;
	
	protected final UserInfo getUserInfo() throws RemoteException,
	MXException {
		// Authenticates once per instance as the user named by mxe.int.dfltuser and reuses the
		// result for later lookups.
		if (mxUserInfo == null) {
			SecurityService secServ = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			mxUserInfo = secServ.authenticateUser(MXServer.getMXServer().getProperty("mxe.int.dfltuser",Locale.getDefault().getLanguage()),true);
		}
		return mxUserInfo;
	}
	
	// Doubles single quotes so a value can be embedded in a quoted where clause literal.
	protected static String escapeSql(String value) {
		// For example O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	// Closes a set that a lookup or command opened, once it is done with it.
	protected static void close(MboSetRemote mboSet) {
		try {
			if (mboSet != null) mboSet.close();
		} catch (Exception e) {
			if (logger.isWarnEnabled()) logger.warn(e.getMessage());
		}
	}
	
	public final String getClassStructure(String classification)
	{
	    MboSetRemote mboSet = null;
	    MboRemote mbo = null;
	    try
	    {
	            mboSet = MXServer.getMXServer().getMboSet("CLASSSTRUCTURE", getUserInfo());
	            mboSet.setWhere("CLASSIFICATIONID = '" + escapeSql(classification) + "'");
	            mbo = mboSet.getMbo(0);
	            if(mbo == null)
	                    return null;
	            return mbo.getString("CLASSSTRUCTUREID");
	    }
	    catch(Exception e)
	    {
	    		if (logger.isWarnEnabled()) logger.warn(e.getMessage());
	            return null;
	    }
	    finally
	    {
	            close(mboSet);
	    }
	}
	
	public final String getTicketUIDFromID(String ticketid) {
	    MboSetRemote mboSet = null;
	    MboRemote mbo = null;
	    try
	    {
	            mboSet = MXServer.getMXServer().getMboSet("SR", getUserInfo());
	            mboSet.setWhere("TICKETID = '" + escapeSql(ticketid) + "'");
	            mbo = mboSet.getMbo(0);
	            if(mbo == null)
	                    return null;
	            return mbo.getString("TICKETUID");
	    }
	    catch(Exception e)
	    {
	    		if (logger.isWarnEnabled()) logger.warn(e.getMessage());
	            return null;
	    }
	    finally
	    {
	            close(mboSet);
	    }
	}
	
	protected String getMailById(String person) {
		MboSetRemote mboSet = null;  
		try {
			MboRemote mbo = null; 
			MXServer mxServer = MXServer.getMXServer();
			mboSet = mxServer.getMboSet("EMAIL", getUserInfo());
			// like is used without wildcards, so it matches the upper-cased ID exactly as written;
			// a null person throws inside the try and yields null.
			mboSet.setWhere("PERSONID like '" + escapeSql(person.toUpperCase()) + "'");
			mbo = mboSet.getMbo(0);
			if (mbo == null) return null;
			
			return mbo.getString("EMAILADDRESS");
		} catch (Exception e) {
    		if (logger.isWarnEnabled()) logger.warn(e.getMessage());
			return null;
		} finally {
			close(mboSet);
		}
	}
	
	protected String getPhoneById(String person) {
		MboSetRemote mboSet = null;  
		try {
			MboRemote mbo = null; 
			MXServer mxServer = MXServer.getMXServer();
			mboSet = mxServer.getMboSet("PHONE", getUserInfo());
			mboSet.setWhere("PERSONID like '" + escapeSql(person.toUpperCase()) + "'");
			mbo = mboSet.getMbo(0);
			if (mbo == null) return null;
			
			return mbo.getString("PHONENUM");
		} catch (Exception e) {
    		if (logger.isWarnEnabled()) logger.warn(e.getMessage());
			return null;
		} finally {
			close(mboSet);
		}
	}
	
	protected String getPersonID(String imid) {
		MboSetRemote mboSet = null;  
		try {
			MXServer mxServer = MXServer.getMXServer();
			mboSet = mxServer.getMboSet("PERSON", getUserInfo());
			
			mboSet.setWhere("IM_ID='" + escapeSql(imid) + "'");
			
			
			// Outside Twitter, resolution runs in order: IM_ID, then an e-mail address equal to
			// the lower-cased IM ID, then the part before '@' as a person ID, e.g. jdoe@host gives
			// JDOE; an ID without '@' makes substring throw, which the catch turns into null.
			if (!MXServer.getMXServer().getProperty("mxe.imi.driver").equals("twitter")) {
				if (mboSet.count() < 1) {
					
					// Try to resolve from an E-Mail Address
					String pid = getPersonIDFromEmail(mxServer, imid);
					if (pid != null) return pid;
					
					mboSet.reset();
					
					// Try to resolve by converting the E-Mail address
					mboSet.setWhere("PERSONID='" + escapeSql(imid.substring(0, imid.indexOf('@')).toUpperCase()) + "'");
					if (mboSet.count() < 1) return null;
					
				}
			} else {
				// For Twitter the upper-cased handle replaces the IM_ID clause; when no person
				// matches, getMbo(0) gives null and the resulting exception also ends in null.
				mboSet.setWhere("PERSONID='" + escapeSql(imid.toUpperCase()) + "'");
			}

			// We have one person mapped
			return mboSet.getMbo(0).getString("PERSONID");
		} catch (Exception e) {
			logger.warn(e.getMessage());
			return null;
		} finally {
			close(mboSet);
		}
	}
	
	
	private String getPersonIDFromEmail(
			MXServer mxServer, String email)
			throws RemoteException, MXException {
		MboSetRemote mboSet;
		// The set is opened before the try, so if getMboSet throws there is nothing to close and
		// the exception goes on to getPersonID's catch.
		mboSet = mxServer.getMboSet("EMAIL", getUserInfo());
		try {
			mboSet.setWhere("EMAILADDRESS='" + escapeSql(email.toLowerCase()) + "'");
			if (mboSet.count() > 0) {
				return mboSet.getMbo(0).getString("PERSONID");
			}
			return null;
		} finally {
			close(mboSet);
		}
	}

	public AbstractCommand clone() {
		try {
			// Shallow copy, so a clone shares field values with the prototype, including any
			// cached user info; the fallback to this cannot happen because the class is Cloneable.
			return (AbstractCommand) super.clone();
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}

}
