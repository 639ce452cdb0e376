package com.solrilio.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Wraps one simple bind to an Active Directory domain. A successful login records the user's DN,
 * pwdLastSet and the never-expires flag, which changePwd and getDaysToExpireUserPwd read later.
 * The allowed-DC list is static and shared by all instances.
 */
public class ADConnection {

    private static String OS = System.getProperty("os.name").toLowerCase();
    public static boolean isWindows() {
        return (OS.indexOf("win") >= 0);
    }
    /** Creates a new instance of ADConnection
     * @param domain Domain name (like 'mydom.com')
     *
     * @throws javax.naming.NamingException
     */
    public ADConnection(String domain) throws NamingException {
        this (domain, "", 0, false, "");
    }

    /** Creates a new instance of ADConnection
     * @param domain Domain name (like 'mydom.com')
     * @param useldaps True if using ldaps://
     *
     * @throws javax.naming.NamingException
     */
    public ADConnection(String domain, boolean useldaps) throws NamingException {
        this (domain, "", 0, useldaps, "");
    }

    /** Creates a new instance of ADConnection
     *
     * @param domain Domain name (like 'mydom.com')
     * @param server ADServer Name
     * @param useldaps True if using ldaps://
     * @throws javax.naming.NamingException
     */
    public ADConnection(String domain, String server, boolean useldaps) throws NamingException {
        this (domain, server, 0, useldaps, "");
    }

    /** Creates a new instance of ADConnection
     *
     * @param domain Domain name (like 'mydom.com')
     * @param server ADServer Name
     * @param port Port.
     *
     * @throws javax.naming.NamingException
     */
    public ADConnection(String domain, String server, int port) throws NamingException {
        this (domain, server, port, false, "");
    }
    /** Creates a new instance of ADConnection
     *
     * @param domain Domain name (like 'mydom.com')
     * @param server ADServer Name
     * @param port Port.
     * @param useldaps True if using ldaps://
     * @param searchContext if it is not null or empty, it is translate to a node dn tree to start searching and validating if ain't no user found in this context, login fails
     *
     * @throws javax.naming.NamingException
     */
    public ADConnection(String domain, String server, int port, boolean useldaps, String searchContext) throws NamingException {

        ldapServerError = false;

        lastErrorData = "";
        
        this.server = "";
        this.port = 0;

        

        // A blank searchContext searches from the domain root, for example "mydom.com" gives
        // "DC=mydom,DC=com". In that case login still succeeds when the user entry is not found.
        useSearchContext = searchContext!=null && searchContext.trim().length()>0;
        this.searchContext = (searchContext==null || searchContext.trim().length()==0)? toDC(domain): searchContext;
        if (server == null || server.trim().length()<=0) {
            
            // Find out AD Server
            String proposedserver = getADServer(domain);
            
            this.useldaps = useldaps || proposedserver.startsWith("ldaps") ||
                (!proposedserver.startsWith("ldap:") && proposedserver.contains(":636"));
            
            int index = proposedserver.indexOf("://");
            if (index > 0) {
                proposedserver = proposedserver.substring(index + 3);
            }

            String parts[] = proposedserver.split(":");

            if (parts.length > 0) {
                this.server = parts[0];
            }
            if (parts.length > 1) {
                try {
                    // An unparsable port leaves 0 here, which the protocol default replaces below.
                    this.port = Integer.parseInt(parts[1]);
                }
                catch(Exception ex) {

                }
            }
        }
        else {
            this.useldaps = useldaps;
            this.server = server;
            // A caller port of 0 keeps the default chosen below.
            if (port!= 0) {
                this.port = port;
            }
        }
        
        // Runs after both branches, so any path that leaves the port at 0 ends up on 636 for LDAPS
        // or 389 otherwise.
        if (this.port==0) {
            if (this.useldaps) {
                this.port = LDAPS_SSL_PORT;
            }
            else {
                this.port = LDAP_PORT;
            }
        }
        
        this.domain = domain;
        
        if (this.useldaps) {
            ldapURL = "ldaps://" +this.server +":" +this.port;
        } else {
            ldapURL = "ldap://" +this.server +":" +this.port;
        }
    }

    /**
     * Re-reads the config file only when it changed and returns a copy of the cached list.
     */
    public static ArrayList<String> reload() {
        return loadAllowedDCs(conffilepath);
    }

    /**
     * Binds with simple authentication as user@domain, then requires the user lookup to pass as
     * well. Returns false instead of throwing, leaving the reason in lastErrorData.
     */
    public boolean login(String user, String pwd) {
        boolean result = true;
        
        // Stored before any check, because getUserData and resetPwd read it.
        this.user = user;

        if (ldapServerError) {
            return false;
        }
        // An empty password would be an unauthenticated simple bind, which a server may accept
        // without checking credentials, so it is refused here with the invalid-credentials code.
        if (pwd == null || pwd.length() == 0) {
            lastErrorData = INVALID_CREDENTIALS;
            return false;
        }
        Hashtable env = new Hashtable();      
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

        env.put(Context.SECURITY_AUTHENTICATION, "simple");
     
        env.put(Context.SECURITY_PRINCIPAL, user +"@"+domain);     // specify the username
        env.put(Context.SECURITY_CREDENTIALS,pwd);           // specify the password
        if (useldaps) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            // The JNDI LDAP provider loads this socket factory by class name.
            env.put("java.naming.ldap.factory.socket", "com.solrilio.tools.MySSLSocketFactory");
        }
        env.put(Context.PROVIDER_URL, ldapURL);    // specify the LDAP server

        try {
 
            // The authentication information in the environment is passed to the
            // LDAP server to verify the username and password.
            ctx = new InitialLdapContext(env, null);
                
            result = getUserData();
            } catch(javax.naming.AuthenticationException ae) {
                String msg = ae.getMessage();

                // For example "AcceptSecurityContext error, data 52e, v4563" gives "52e".
                lastErrorData = getErrorData(msg);
                result = false;
            } catch (Exception e) {
                lastErrorData = e.getMessage();
                e.printStackTrace();
                result = false;
            }

        return result;
    }

    public void close() {
        try {
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        } catch (NamingException ex) {
             ex.printStackTrace();
        }
    }

     /** gets user info and validates that it is found
     */
    public boolean getUserData() {
        try{
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(new String [] {"distinguishedName", "pwdLastSet","userAccountControl", "memberOf"});
            // Active Directory computer objects also carry objectClass person, so they are
            // excluded. Escaping makes characters such as * or ( in the name match literally
            // instead of changing the filter.
            String searchString = "(&(objectClass=person)(!(objectClass=computer))(sAMAccountName="+escapeLdapFilter(user)+"))";
            NamingEnumeration<SearchResult> results = ctx.search(searchContext, searchString, controls);

            if (results != null && results.hasMoreElements()){
                SearchResult sr = results.next();
                //gets the distinguished name
                dn = (String)sr.getAttributes().get("distinguishedName").get();

                String userAccountControl = (String)sr.getAttributes().get("userAccountControl").get();
                int uac = Integer.parseInt(userAccountControl);
                // For example userAccountControl 66048 is 0x10200, which has bit 0x10000 set, so
                // the password never expires.
                dontExpirePwd = (uac & ADS_UF_DONT_EXPIRE_PASSWD) != 0;
                pwdLastSetStr = (String)sr.getAttributes().get("pwdLastSet").get();

                String group = null;
                Attribute att = sr.getAttributes().get("memberOf");
                if (att != null) {
                    group = (String)att.get();
                }
                return true;
            }
            // With an explicit search context, a user outside that subtree fails login.
            if (useSearchContext) {
                return false;
            }

            return true;
        } catch(Exception x) {
            x.printStackTrace();
            return false;
        }
    }

    /**
     * Obtain the DN of the user object of the specified user.
     *
     * @param userName User name for the user account whose DN is to be obtained.
     * @return The DN of the user object of the specified user. The result will
     * be null if the user is not found.
     */
    public String getUserDN(String userName) {
        String userDN = null;

        try {
            //  Search the Active Directory for the specified user.
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String searchString = "(&(objectClass=person)(!(objectClass=computer))(sAMAccountName=" +escapeLdapFilter(userName) +"))";
            NamingEnumeration<SearchResult> enumer = ctx.search(searchContext, searchString, controls);

            //  The search returned a match.
            if (enumer != null && enumer.hasMore()) {

                SearchResult sr = enumer.next();
                userDN = (String)sr.getAttributes().get("distinguishedname").get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDN;
    }

    // Escapes special characters for use in an LDAP search filter (RFC 4515)
    private static String escapeLdapFilter(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads state set by login. pwdLastSet and maxPwdAge are both in 100-nanosecond units, and
     * pwdLastSet counts from 1601-01-01. Integer division truncates toward zero, so less than one
     * day left gives 0.
     */
    public long getDaysToExpireUserPwd() {
        if (dontExpirePwd) {
            return -1;
        }
        
        if (pwdLastSetStr==null) {
            return -1;
        }
        long pwdLastSet = Long.parseLong(pwdLastSetStr);

        if (pwdLastSet==0) {
            return -1;
        }

        try {
    
            // Read from the search-context entry, which is the domain root unless a custom search
            // context was given.
            long maxPwdAge = getPwdAgeFromDomainPolicy();

            if (maxPwdAge==-1) {
                return -1;
            }

            GregorianCalendar win32Epoch = new GregorianCalendar(1601, Calendar.JANUARY, 1);
            GregorianCalendar today = new GregorianCalendar();

            long win32EpochDate  = win32Epoch.getTimeInMillis();
            long todaysDate      = today.getTimeInMillis();
            // Milliseconds times 10,000 gives 100-nanosecond units. For example, a maxPwdAge of 42
            // days is 36,288,000,000,000, so a password set 40 days ago yields 2.
            long timeSinceWin32Epoch = (todaysDate - win32EpochDate)*10000;
            long timeToExpire = pwdLastSet + maxPwdAge - timeSinceWin32Epoch;
            

            // Values are in 100-nanosecond units (10,000,000 per second),
            // so divide by 86400 seconds per day and by 10,000,000
            return timeToExpire/86400/10000000;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        
        return -1;
        
    }

    //converts the entered domain name to a Distinguished Name
    private static String toDC(String domainName) {
        StringBuilder buf = new StringBuilder();
        String arr[] = domainName.split("\\.");
        int len = arr.length;
        for (int i=0;i<len;i++) {
            String token = arr[i];
            if (token.length() == 0) continue;
            if (buf.length()>0)
                buf.append(",");
            buf.append("DC=").append(token);
        }

        return buf.toString();
    }


    /**
     * Returns -1 when the entry or attribute is missing or the read fails.
     */
    private long getPwdAgeFromDomainPolicy() {
        try {

            Attributes attrs = ctx.getAttributes(searchContext);

            if (attrs== null) {
                return -1;
            }

            Attribute att = attrs.get("maxPwdAge");

            if (att== null) {
                return -1;
            }

            String maxPasswordAge = att.get().toString();
            // For example a stored value of -36288000000000 becomes 36288000000000, which is 42
            // days.
            long pwdAge = Long.parseLong(maxPasswordAge);

            // maxPwdAge is stored as a negative interval
            return -pwdAge;
        }
        catch(NamingException ne) {
            ne.printStackTrace();
        }
        return -1;
    }

    // Useful if get pwdLastSetStr
    private static String getDisplayWin32Date(String Win32FileTime) {
        GregorianCalendar Win32Epoch = new GregorianCalendar(1601,Calendar.JANUARY,1);
        long lWin32Epoch        = Win32Epoch.getTimeInMillis();
        long lWin32FileTime     = Long.parseLong(Win32FileTime);

        // Divides by 10,000 to convert 100-nanosecond units to milliseconds, then shifts from the
        // 1601 epoch to the Java epoch.
        return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(lWin32FileTime/10000+lWin32Epoch);
    }

    /**
     * The allowed-DC file takes precedence over DNS. Lines from that file are returned as written
     * and may carry a scheme and port, which the constructor parses.
     */
    public static String getADServer(String domain) throws NamingException {
        ArrayList<String> myAllowedDCs = reload();
        if (myAllowedDCs!=null && myAllowedDCs.size()>0) {
            String allowed = null;
            int size = myAllowedDCs.size();
            if (size == 1) {
                return myAllowedDCs.get(0);
            }
            else{
                int ipos = 0;
                double d;
                double prob = 1f / size;
                do  {
                    allowed = myAllowedDCs.get(ipos);
                    // Stops here with probability 1 / (size - ipos), so each server gets 1 / size.
                    d = Math.random() * (size - ipos) * prob;
                }
                while (++ipos < size && d > prob);
                return allowed;
            }
        }

        Hashtable env = new Hashtable();
        env.put(Context.PROVIDER_URL, "dns:");
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
        DirContext ictx = new InitialDirContext( env );

        // For example "_ldap._tcp.mydom.com".
        String ldapServer = "_ldap._tcp." + domain;
        Attributes attrs = ictx.getAttributes( ldapServer, new String[] { "SRV" } );

        NamingEnumeration allAttrs = attrs.getAll();

        // Balance using Random
        // all objs are BasicAttribute
        String finded = null;
        if (allAttrs.hasMore()) {
            BasicAttribute srvAttr = (BasicAttribute)allAttrs.next();
            int cant = 0;
            NamingEnumeration srvValues = srvAttr.getAll();
            while (srvValues.hasMore()) {
                srvValues.next();
                cant++;
            }
            double d;
            double prob = 1f / cant;

            // Recoorre al azar
            srvValues = srvAttr.getAll();
            do {
                if (!srvValues.hasMore()) {
                    break;
                }
                finded = srvValues.next().toString();
                d = Math.random() * cant-- * prob;
            } while (d > prob);
        }
        ictx.close();

        // SRV record: priority weight port target
        String[] findedParts = finded.split(" ");
        // For example "0 100 389 dc1.mydom.com." becomes "dc1.mydom.com:389". The trailing root
        // dot is removed below.
        String port = findedParts[2];
        String serverName = findedParts[3];

        if (serverName.endsWith(".")) {
            serverName = serverName.substring(0, serverName.length() - 1);
        }
        return serverName + ":" + port;
    }

    /**
     * Active Directory expects unicodePwd as a double-quoted UTF-16LE string. Removing the old
     * value and adding the new one in a single modify is a user's own password change. Uses dn, so
     * login must have succeeded first.
     */
    public boolean changePwd(String oldPassword,String newPassword) {
        try{
            String oldPasswordQuoted = "\"" + oldPassword + "\"";
            byte[] oldUnicodePassword = oldPasswordQuoted.getBytes("UTF-16LE");
            String newPasswordQuoted = "\"" + newPassword + "\"";
            byte[] newUnicodePassword = newPasswordQuoted.getBytes("UTF-16LE");
            ModificationItem mods [] = new ModificationItem[2];
            mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("unicodePwd", oldUnicodePassword));
            mods[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("unicodePwd", newUnicodePassword));
            ctx.modifyAttributes(dn, mods);
        }catch(InvalidAttributeValueException iave){
            // Possible causes:
            // The new password does not meet the complexity (i.e. strong password) requirements.
            // The new password does not meet the password history requirements.
            // The new password does not meet the password length requirements.
            System.out.println("Cant change password: " + iave.getMessage());
            return false;
        }catch(Exception x){
            x.printStackTrace();
            return false;
        }
        return true;
    }

    /*
     * Note that the password must meet the complexity, history, and age requirements of the domain.
     */
    public boolean resetPwd(String newPassword, String adminUser, String pwd ) {
        ADConnection conn = null;
        boolean result = false;
        try{
            if (server == null )
                conn = new ADConnection(domain, useldaps);
            else
                conn = new ADConnection(domain, server, port, useldaps, searchContext);

            if (conn.login(adminUser, pwd)) {
                String userDN = conn.getUserDN(user);

                result = conn.resetPwd(userDN, newPassword);
            }
        }catch(Exception x){
            x.printStackTrace();

            result = false;
        } finally {

            if (conn!=null)
                conn.close();
        }

        return result;
    }
    

    /*
     * Note that the password must meet the complexity, history, and age requirements of the domain.
     */
    private boolean resetPwd(String userDN, String newPassword) {
        try{
            ModificationItem[] mods = new ModificationItem[1];
            String newQuotedPassword = "\"" + newPassword + "\"";
            byte[] newUnicodePassword = newQuotedPassword.getBytes("UTF-16LE");
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("unicodePwd", newUnicodePassword));

            ctx.modifyAttributes(userDN, mods);

            return true;
        } catch(Exception x) {
            x.printStackTrace();

            return false;
        }        
    }
    
   

    /**
     * 7 is the length of ", data ", so the substring is the three characters after it. Returns
     * null when the marker is absent.
     */
    private static String getErrorData(String msg) {
        int dataPos = msg.indexOf(", data ");

        if (dataPos > 0) {
            return msg.substring(dataPos+7,dataPos+7+3);
        }

        return null;

    // Message sample: AcceptSecurityContext error, data 525, ...
    /*
        New Bit Mask 	 Value (Hexadecimal) 	 Meaning
        ERROR_INVALID_WORKSTATION 	 0x531 	  Not permitted to logon at this workstation.
        ERROR_INVALID_LOGON_HOURS 	 0x530 	  Not permitted to logon at this time.
        WRONG_PASSWORD 	             0x52e 	  Invalid credentials.
        ERROR_PASSWORD_EXPIRED 	     0x532 	  Password expired.
        ERROR_ACCOUNT_DISABLED 	     0x533 	  Account disabled.
        ERROR_ACCOUNT_EXPIRED 	     0x701 	  User expired.
        ERROR_USER_MUST_RESET 	     0x773 	  User must reset password.
        ERROR_ACCOUNT_LOCKED_OUT 	 0x775 	  User is locked.
        USER_NOT_FOUND 	             0x525 	  User not found.
    */
    }

    public boolean lastErrorDataIs(String data) {
        // Called on the argument, so a null lastErrorData simply gives false.
        return data.equals(lastErrorData);
    }

    /**
     * Synchronized because the cached list and timestamp are shared static state. The file is
     * re-read only when its modification time is newer, and non-blank lines are kept untrimmed. A
     * missing file leaves the cache unchanged.
     */
    public static synchronized ArrayList<String> loadAllowedDCs(String filename) {
        try {
            // Open the text file
            File file = new File(filename);

            if (file.exists()) {
                long lastmodified = file.lastModified();
                // Initially, conffilelastmodified = -1 and if file was created during config
                // first time will load, then it will enter in while if file modified
                if (conffilelastmodified==-1 || lastmodified > conffilelastmodified) {
                    conffilelastmodified = lastmodified;
                    System.out.println("Loading DC from file " + file.getAbsolutePath());
                    allowedDCs = new ArrayList<String>();
                    FileReader fileReader = new FileReader(file);

                    // Create a BufferedReader object
                    BufferedReader bufferedReader = new BufferedReader(fileReader);

                    // Read through the config file
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        if (line.trim().length() > 0) {
                            allowedDCs.add(line);
                        }
                    }
                    bufferedReader.close();
                }
            }
        } catch (IOException ioe) {
            System.out.println("Error" + " allowed DCs config file :" + ioe.getMessage());
        }
        
        // Callers get a copy, so changing it never alters the cache.
        return new ArrayList<String>(allowedDCs);
    }


    static List<DnsRecord> loadDnsRecords(String serviceName, DirContext ctx) throws NamingException {
        Attributes attrs = ctx.getAttributes(serviceName, new String[] { "SRV" });
        NamingEnumeration<?> servers = attrs.get("srv").getAll();
        List<DnsRecord> records = new ArrayList<DnsRecord>();

        while (servers.hasMore()) {
            DnsRecord record = DnsRecord.fromString((String) servers.next());
            records.add(record);
        }

        return records;
    }

    /**
     * Holds one SRV value. The host is stored without its trailing dot.
     */
    static class DnsRecord {

        private final int priority;
        private final int weight;
        private final int port;
        private final String host;

        public DnsRecord(int priority, int weight, int port, String host) {
            this.priority = priority;
            this.weight = weight;
            this.port = port;
            this.host = host.replaceAll("\\.$", "");
        }

        public String getHost() {
            return host;
        }

        /**
         * Expects four space-separated fields in the order priority, weight, port, target.
         * Non-numeric fields throw NumberFormatException.
         */
        public static DnsRecord fromString(String input) {
            String[] splitted = input.split(" ");
            return new DnsRecord(
                    Integer.parseInt(splitted[0]),
                    Integer.parseInt(splitted[1]),
                    Integer.parseInt(splitted[2]),
                    splitted[3]);
        }

        @Override
        public String toString() {
            return "DnsRecord{priority="+priority+", weight="+weight+", port="+port+", host='"+host+'\''+'}';
        }
    }

    public static void getLDAPAttributes(DirContext ctx) throws NamingException {

        System.out.println("\nDumping LDAP directory attributes...");

        // The empty name reads the attributes of the context's own entry.
        Attributes attrs = ctx.getAttributes( "" );
        NamingEnumeration<? extends Attribute> allAttr = attrs.getAll();

        while (allAttr.hasMore()) {
            Attribute attr = allAttr.next();
            System.out.println("Attribute: " + attr.getID());

            NamingEnumeration values = attr.getAll();
            while (values.hasMore()) {
                System.out.println("    Value: " + values.next());
            }
        }
    }

    /**
     * Query Active Directory to determine whether the <b>dnADUser</b> is a member of the <b>dnADGroup</b> group.
     * @param dnADGroup AD distinguished name of the group whose membership is being determined
     * @param dnADUser AD distinguished name of the user being checked for membership to the dnADGroup group
     * @return Whether the <b>dnADUser</b> is a member of the <b>dnADGroup</b> group
     */
    @SuppressWarnings("unchecked")
    public static boolean isMemberOfADGroup(LdapContext ctx, String dnADGroup, String dnADUser) {
        boolean isUserGroupMember = false;
        try {
            DirContext lookedContext = (DirContext)ctx.lookup(dnADGroup);
            Attribute attrs = lookedContext.getAttributes("").get("member");
            for(int i = 0; attrs != null && i < attrs.size(); i++) {
                String foundMember = (String) attrs.get(i);
                if(foundMember.equals(dnADUser)) {
                    isUserGroupMember = true;
                    break;
                }
            }
            lookedContext.close();
        } catch(NamingException ex) {
            String msg = "There has been an error trying to determine a group membership for AD user distinguishedName: " + dnADUser;
            System.out.println(msg);
            ex.printStackTrace();
        }
        return isUserGroupMember;
    }


    private static final int ADS_UF_DONT_EXPIRE_PASSWD = 0x10000;
    private static final int LDAP_PORT = 389;
    private static final int LDAPS_SSL_PORT = 636;
    /**
     * Static initializers run in text order. These fields must stay above the static block, or
     * their initializers would run after the load and reset the cache and timestamp.
     */
    private static List<String> allowedDCs = new ArrayList<String>();
    private static long conffilelastmodified = -1;
    private static String conffilepath;
    static {
        // Without this property, the file is "allowedDCs.cfg" relative to the working directory.
        conffilepath = System.getProperty("bt.ldap.cnf.file");

        if (conffilepath == null || conffilepath.trim().length() == 0)
            conffilepath = "allowedDCs.cfg";

        loadAllowedDCs(conffilepath);
    }
    
    private LdapContext ctx;
    private String searchContext;

    public static String dnsDomainToDN(String domainName) {
        StringBuilder buf = new StringBuilder();
        for (String token : domainName.split("\\.")) {
            if(token.length()==0) continue;
            if(buf.length()>0) buf.append(",");
            buf.append("DC=").append(token);
        }
        return buf.toString();
    }
    
    private boolean useSearchContext = false;

    public static final String USER_NOT_FOUND = "525";
    public static final String INVALID_CREDENTIALS = "52e";
    public static final String NOT_PERMITTED_TO_LOGON_AT_THIS_TIME = "530";
    public static final String NOT_PERMITTED_TO_LOGON_AT_THIS_WORKSTATION = "531";

    public static final String PASSWORD_EXPIRED = "532";
    public static final String ACCOUNT_DISABLED = "533";
    public static final String ACCOUNT_EXPIRED = "701";
    public static final String USER_MUST_RESET_PASSWORD = "773";
    public static final String USER_ACCOUNT_LOCKED = "775";
    
    private String user;
    private String dn;
    private boolean dontExpirePwd;
    private String pwdLastSetStr;
    /**
     * "" before any login. Afterwards it holds an error code, the raw exception text, or null.
     */
    public String lastErrorData;
    private String ldapURL;
    private String domain;

    /**
     * Every constructor overwrites this value.
     */
    private boolean useldaps = true;
    /** Ldap Server host name. */
    private String server;
    private int port;
    private boolean ldapServerError = false;

}
