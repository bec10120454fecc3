/*
 * Copies one user account's properties out of a PropertiesRuntimeParser.Node into private fields
 * once, in the constructor, and exposes them through getters; the class has no setters, so values
 * stay as read. Most fields are straight copies of same-named keys, read as strings, integers,
 * longs or flag integers by the matching Node method. The one derived value is acct_expires,
 * turned from an epoch timestamp into whole days left at construction time. Two nested contexts,
 * UserModals and Computer, are looked up on the node and feed the modals_ and computer_ fields
 * only when present.
 */
package win.any.directoryuser;

import any.common.PropertiesRuntimeParser;

import java.util.Date;

public class UserBean {
	
	/**
	 * Every field starts as null, which is what the modals and computer fields keep when their
	 * context is absent.
	 */
	private String name = null;
	private String full_name = null;
	private String comment = null;
	private Integer flags_accountdisable = null;
	private Integer flags_lockout = null;
	private Integer flags_dont_expire_passwd = null;
	private Integer flags_enc_text_passwd_allowed = null;
	/**
	 * Holds a day count, not the raw timestamp: either -1 or a non-negative number of whole days,
	 * as worked out in the constructor.
	 */
	private Integer acct_expires = null;
	private Long password_age = null;
	private Long last_logon = null;
	private Integer bad_pw_count = null;
	private Integer pasword_expired = null;
	private Integer user_priv_guest = null;
	private Integer user_priv_user = null;
	private Integer user_priv_admin = null;
	private String home_dir = null;
	private String script_path = null;
	private Integer auth_flags_op_print = null;
	private Integer auth_flags_op_comm = null;
	private Integer auth_flags_op_server = null;
	private Integer auth_flags_op_accounts = null;
	private String usr_comment = null;
	private String workstations = null;
	private String user_sid = null;
	private String profile = null;
	
	private Integer flags_uf_script = null;
	private Integer flags_uf_homedir_required = null;
	private Integer flags_uf_passwd_notreqd = null;
	private Integer flags_uf_passwd_cant_change = null;
	private Integer flags_uf_dont_expire_passwd = null;
	private Integer flags_uf_not_delegated = null;
	private Integer flags_uf_smartcard_required = null;
	private Integer flags_uf_use_des_key_only = null;
	private Integer flags_uf_dont_require_preauth = null;
	private Integer flags_uf_trusted_for_delegation = null;
	private Integer flags_uf_password_expired = null;
	private Integer flags_uf_trusted_to_auth_for_deleg = null;
	
	/**
	 * Stays null when the node has no UserModals context.
	 */
	private Integer modals_max_passwd_age = null;
	/**
	 * This field and computer_name stay null when the node has no Computer context.
	 */
	private String computer_workstation_langroup = null;
	private String computer_name = null;
	
	/**
	 * The node must be non-null, since its methods are called straight away with no check.
	 */
	public UserBean(PropertiesRuntimeParser.Node node) {
		this.name = node.getProperty("name");
		this.full_name = node.getProperty("full_name");
		this.comment = node.getProperty("comment");
		this.flags_accountdisable = node.getIntegerFlagProperty("flags_accountdisable");
		this.flags_lockout = node.getIntegerFlagProperty("flags_lockout");
		this.flags_dont_expire_passwd = node.getIntegerFlagProperty("flags_dont_expire_passwd");
		this.flags_enc_text_passwd_allowed = node.getIntegerFlagProperty("flags_enc_text_passwd_allowed");
		
		// expiry time in seconds since the epoch, turned into days left (-1 kept as is, past dates give 0)
		long prop = node.getLongProperty("acct_expires");
		// -1 is stored untouched, which keeps it distinct from an expiry already in the past,
		// stored as 0.
		if(prop == -1){
			this.acct_expires = new Integer(-1);
		}
		else{
			// Multiplying by 1000 turns the seconds into the milliseconds that Date expects.
			Date expireDate = new Date(prop * 1000);
			
			Date currentDate = new Date();
			// Integer division truncates toward zero, and the result depends on the clock at
			// construction: an expiry 36 hours ahead is 129600000 ms, /1000 = 129600, /86400 = 1
			// day; one 12 hours in the past gives -43200 / 86400 = 0. Only expiries a full day or
			// more in the past come out negative.
			int daysBetween = (int)((expireDate.getTime()-currentDate.getTime())/1000/86400);
			
			// Negative counts are clamped to 0, so an account whose expiry has passed reads as
			// zero days left rather than a negative number.
			if(daysBetween < 0){
				this.acct_expires = new Integer(0);
			}
			else{
				this.acct_expires = new Integer(daysBetween);
			}
		}
	
		// Unlike acct_expires, password_age and last_logon are stored exactly as the node returns
		// them, with no unit conversion.
		this.password_age = node.getLongProperty("password_age");
		this.last_logon = node.getLongProperty("last_logon");		
		this.bad_pw_count = node.getIntegerProperty("bad_pw_count");		
		// The key is spelled pasword_expired and must match the key the node holds, so renaming
		// the string would change what is read.
		this.pasword_expired = node.getIntegerProperty("pasword_expired");		
		this.user_priv_guest = node.getIntegerFlagProperty("user_priv_guest");
		this.user_priv_user = node.getIntegerFlagProperty("user_priv_user");		
		this.user_priv_admin = node.getIntegerFlagProperty("user_priv_admin");
		this.home_dir = node.getProperty("home_dir");		
		this.script_path = node.getProperty("script_path");		
		this.auth_flags_op_print = node.getIntegerFlagProperty("auth_flags_op_print");		
		this.auth_flags_op_comm = node.getIntegerFlagProperty("auth_flags_op_comm");		
		this.auth_flags_op_server = node.getIntegerFlagProperty("auth_flags_op_server");		
		this.auth_flags_op_accounts = node.getIntegerFlagProperty("auth_flags_op_accounts");		
		this.usr_comment = node.getProperty("usr_comment");		
		this.workstations = node.getProperty("workstations");	
		this.user_sid = node.getProperty("user_sid");
		this.profile = node.getProperty("profile");
	
		this.flags_uf_script = node.getIntegerFlagProperty("flags_uf_script");
		this.flags_uf_homedir_required = node.getIntegerFlagProperty("flags_uf_homedir_required");
		this.flags_uf_passwd_notreqd = node.getIntegerFlagProperty("flags_uf_passwd_notreqd");
		this.flags_uf_passwd_cant_change = node.getIntegerFlagProperty("flags_uf_passwd_cant_change");
		this.flags_uf_dont_expire_passwd = node.getIntegerFlagProperty("flags_uf_dont_expire_passwd");
		this.flags_uf_not_delegated = node.getIntegerFlagProperty("flags_uf_not_delegated");
		this.flags_uf_smartcard_required = node.getIntegerFlagProperty("flags_uf_smartcard_required");
		this.flags_uf_use_des_key_only = node.getIntegerFlagProperty("flags_uf_use_des_key_only");
		this.flags_uf_dont_require_preauth = node.getIntegerFlagProperty("flags_uf_dont_require_preauth");
		this.flags_uf_trusted_for_delegation = node.getIntegerFlagProperty("flags_uf_trusted_for_delegation");
		this.flags_uf_password_expired = node.getIntegerFlagProperty("flags_uf_password_expired");
		this.flags_uf_trusted_to_auth_for_deleg = node.getIntegerFlagProperty("flags_uf_trusted_to_auth_for_deleg");
	
		// When getLastNodeContext returns null, modals_max_passwd_age keeps its initial null.
		PropertiesRuntimeParser.Node modals = node.getLastNodeContext("UserModals");
		if(modals != null){
			this.modals_max_passwd_age = modals.getIntegerProperty("max_passwd_age");
		}
		
		// Same pattern: both computer fields are filled from the wki102_langroup and
		// wki102_computername keys only when the Computer context exists.
		PropertiesRuntimeParser.Node computer = node.getLastNodeContext("Computer");
		if(computer != null){
			this.computer_workstation_langroup = computer.getProperty("wki102_langroup");
			this.computer_name = computer.getProperty("wki102_computername");
		}		
	}

	/**
	 * Returns the day count worked out at construction, not a live value; it does not change as
	 * time passes.
	 */
	public Integer getAcct_expires() {
		return acct_expires;
	}

	public Integer getAuth_flags_op_accounts() {
		return auth_flags_op_accounts;
	}

	public Integer getAuth_flags_op_comm() {
		return auth_flags_op_comm;
	}

	public Integer getAuth_flags_op_print() {
		return auth_flags_op_print;
	}

	public Integer getAuth_flags_op_server() {
		return auth_flags_op_server;
	}

	public Integer getBad_pw_count() {
		return bad_pw_count;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Null, like getComputer_name, when the node had no Computer context.
	 */
	public String getComputer_workstation_langroup() {
		return computer_workstation_langroup;
	}

	public String getComputer_name() {
		return computer_name;
	}

	public Integer getFlags_accountdisable() {
		return flags_accountdisable;
	}

	public Integer getFlags_dont_expire_passwd() {
		return flags_dont_expire_passwd;
	}

	public Integer getFlags_enc_text_passwd_allowed() {
		return flags_enc_text_passwd_allowed;
	}

	public Integer getFlags_lockout() {
		return flags_lockout;
	}

	public Integer getFlags_uf_dont_expire_passwd() {
		return flags_uf_dont_expire_passwd;
	}

	public Integer getFlags_uf_dont_require_preauth() {
		return flags_uf_dont_require_preauth;
	}

	public Integer getFlags_uf_homedir_required() {
		return flags_uf_homedir_required;
	}

	public Integer getFlags_uf_not_delegated() {
		return flags_uf_not_delegated;
	}

	public Integer getFlags_uf_passwd_cant_change() {
		return flags_uf_passwd_cant_change;
	}

	public Integer getFlags_uf_passwd_notreqd() {
		return flags_uf_passwd_notreqd;
	}

	public Integer getFlags_uf_password_expired() {
		return flags_uf_password_expired;
	}

	public Integer getFlags_uf_script() {
		return flags_uf_script;
	}

	public Integer getFlags_uf_smartcard_required() {
		return flags_uf_smartcard_required;
	}

	public Integer getFlags_uf_trusted_for_delegation() {
		return flags_uf_trusted_for_delegation;
	}

	public Integer getFlags_uf_trusted_to_auth_for_deleg() {
		return flags_uf_trusted_to_auth_for_deleg;
	}

	public Integer getFlags_uf_use_des_key_only() {
		return flags_uf_use_des_key_only;
	}

	public String getFull_name() {
		return full_name;
	}

	public String getHome_dir() {
		return home_dir;
	}

	public Long getLast_logon() {
		return last_logon;
	}

	/**
	 * Null when the node had no UserModals context.
	 */
	public Integer getModals_max_passwd_age() {
		return modals_max_passwd_age;
	}

	public String getName() {
		return name;
	}

	public Long getPassword_age() {
		return password_age;
	}

	/**
	 * Backed by the pasword_expired key, read with getIntegerProperty, and separate from
	 * flags_uf_password_expired, which is read as a flag.
	 */
	public Integer getPasword_expired() {
		return pasword_expired;
	}

	public String getProfile() {
		return profile;
	}

	public String getScript_path() {
		return script_path;
	}

	public Integer getUser_priv_admin() {
		return user_priv_admin;
	}

	public Integer getUser_priv_guest() {
		return user_priv_guest;
	}

	public Integer getUser_priv_user() {
		return user_priv_user;
	}

	public String getUser_sid() {
		return user_sid;
	}

	public String getUsr_comment() {
		return usr_comment;
	}

	public String getWorkstations() {
		return workstations;
	}

}
