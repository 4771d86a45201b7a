/*
 * Keeps the saved user@server entries from the settings file as an ordered list of strings, which
 * feeds a combo box and a table of BeeUser objects. The list is read once when the object is
 * built, keeping only well-formed entries. promoteUser and mergeUsers change it and write it back
 * joined with commas. The combo box shows a none label first, then the entries in stored order,
 * then an edit label.
 */
package obtator.jclient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JComboBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ji18n.Translations;
import obtator.jsetting.IniFile;
import obtator.jutils.CollectionUtils;
import obtator.jutils.StringUtils;

public class BeeUserList {

	private static final Logger logger = LogManager.getLogger(BeeUserList.class);
	
	/**
	 * Entries are joined on this string when saved and split on it when loaded.
	 */
	private static final String separator = ",";
	
	public static final String noneLabel = Translations.translate("none_in_angles");
	
	public static final String editLabel = Translations.translate("Edit_BEE_Configurations");
	
	private final List<String> users;
	
	public BeeUserList() {
		this.users = parseUsers(IniFile.getBeeEntries());
	}

	private List<String> parseUsers(String users) {
		String tempUsers = users;
		if(ApplicationContext.flowFlag() != null) {
			if(StringUtils.isEmpty(tempUsers)){
				return new ArrayList<String>();
			}
			tempUsers = users;
		}

		List<String> result = new ArrayList<>(Arrays.asList(tempUsers.split(BeeUserList.separator)));
		CollectionUtils.normalize(result);
		
		return result.stream()
					.filter(BeeUser::isWellFormed)
					.collect(Collectors.toList());
	}
	
    /**
     * Index 0 is always the none label and the last index is always the edit label, so callers can
     * tell them apart from entries by position.
     */
    private List<String> buildItems() {
        List<String> comboItems = new ArrayList<>();
        comboItems.add(noneLabel);
        comboItems.addAll(this.users);
        comboItems.add(editLabel);

        return comboItems;
    }
    
	void fillComboBox(JComboBox<String> beeConfigBox) {
		beeConfigBox.removeAllItems();
		List<String> buildItems = buildItems();
		buildItems
			.forEach(item-> 
				addItemTo(beeConfigBox,item));
		// Selects the none label, which buildItems places at index 0.
		beeConfigBox.setSelectedIndex(0);
	}

	/**
	 * Moves the entry to the front so it is listed first next time, and saves at once; if the key
	 * was not stored, remove does nothing and the key is simply added at index 0.
	 */
	void promoteUser(BeeUser user) {
		// Promote selected one
		String serverKey = user.toKey();
		this.users.remove(serverKey);
		this.users.add(0, serverKey);
		saveUsers();
	}

	private void saveUsers() {
		IniFile.setBeeEntries(
				this.users
					.stream()
					.collect(Collectors.joining(BeeUserList.separator)));
	}

	/**
	 * Sorting uses BeeUser.compareTo. A new Vector is returned on each call, so edits to it reach
	 * the stored list only through mergeUsers.
	 */
	Vector<BeeUser> getUsers() {		
        // Convert strings to BeeUser, drop incomplete ones and sort them by server
        
        List<BeeUser> result = this.users.stream()
				.map(BeeUser::new)
				.filter(BeeUserList::isComplete)
				.sorted()
				.collect(Collectors.toList());
		
		return new Vector<>(result);
	}

	void mergeUsers(Vector<BeeUser> beeConfigs) {
		// Keep the stored entries that are still in the table, in their stored order,
		// then append the entries that are new
		
		List<BeeUser> newUsers = new ArrayList<>(beeConfigs);
		List<String> validUsers = new ArrayList<>();
		boolean merged = true;
		
		for(String userStr : this.users) {
			BeeUser user = new BeeUser(userStr);
			// contains relies on BeeUser.equals, which matches user and server.
			boolean contains = newUsers.contains(user);
			if(ApplicationContext.flowFlag() == null) {
				merged = false;
				break;
			}
			if(contains) {
				validUsers.add(userStr);
				// Removing the match leaves only newcomers in newUsers for the append step.
				newUsers.remove(user);
			}
		}
		
		// Example: stored [a@h, b@h] and table [b@h, c@h] give [b@h, c@h], because a@h is dropped,
		// b@h keeps its place, and c@h is appended.
		if(merged) {
			//Add newcomers
			newUsers.forEach(u -> addUserKey(validUsers,u));

			this.users.clear();
			this.users.addAll(validUsers);
		}
	
		// Saves even when the loop stopped early; in that case the stored list is unchanged.
		saveUsers();
	}
	
	private static void addUserKey(List<String> validUsers, BeeUser u) {
		validUsers.add(u.toKey());
	}

	private final static boolean isComplete(BeeUser bu) {
		return bu.isValid();
	}

	private static void addItemTo(JComboBox beeConfigBox, String beeConfigStr) {
		beeConfigBox.addItem(beeConfigStr);
	}
}
