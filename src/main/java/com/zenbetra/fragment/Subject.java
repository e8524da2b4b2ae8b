/*
 * Keeps a separate list of observers for each SubjectType and dispatches to one list at a time.
 * registerObserver and removeObserver file an observer under a type. notifyObserver calls reload()
 * on the RELOAD, POST, USER or COMPANY list, and statusObserver passes an id and a flag to the
 * USER, COMPANY, PRAISE or FAVORITE list. The do* methods are shorthand for these calls.
 */
package com.zenbetra.fragment;

import java.util.ArrayList;

public class Subject implements IObservable {

	/**
	 * One list per enum value. ArrayList allows duplicates, so an observer registered twice under
	 * a type is notified twice, and one remove takes out only its first occurrence.
	 */
	private ArrayList<IObserver> reload = new ArrayList<IObserver>();
	private ArrayList<IObserver> post = new ArrayList<IObserver>();
	private ArrayList<IObserver> user = new ArrayList<IObserver>();
	private ArrayList<IObserver> company = new ArrayList<IObserver>();
	private ArrayList<IObserver> praise = new ArrayList<IObserver>();
	private ArrayList<IObserver> favorite = new ArrayList<IObserver>();
	
	public enum SubjectType {
		RELOAD,
		POST,
		USER,
		COMPANY,
		PRAISE,
		FAVORITE,
	}
	
	public Subject(){

	}
	
	@Override
	public void registerObserver(IObserver o, SubjectType type) {
		switch (type) {
		case RELOAD:
			reload.add(o);
			break;
			
		case POST:
			post.add(o);
			break;
			
		case USER:
			user.add(o);
			break;
			
		case COMPANY:
			company.add(o);
			break;
			
		case PRAISE:
			praise.add(o);
			break;
			
		case FAVORITE:
			favorite.add(o);
			break;
		}
	}

	@Override
	public void removeObserver(IObserver o, SubjectType type) {
		switch (type) {
		case RELOAD:
			reload.remove(o);
			break;
			
		case POST:
			post.remove(o);
			break;
			
		case USER:
			user.remove(o);
			break;
			
		case COMPANY:
			company.remove(o);
			break;
			
		case PRAISE:
			praise.remove(o);
			break;
			
		case FAVORITE:
			favorite.remove(o);
			break;
		}
	}

	@Override
	public void notifyObserver(SubjectType type) {

		// PRAISE and FAVORITE have no case here, so their observers are never reloaded through
		// this method.
		switch (type) {
		case RELOAD: {

			for (IObserver o:reload) {
				
				o.reload();
			}
		}
		break;
		
		case POST: {

			for (IObserver o:post) {
				
				o.reload();
			}
		}
		break;
		
		case USER: {

			for (IObserver o:user) {
				
				o.reload();
			}
		}
		break;
		
		case COMPANY: {

			for (IObserver o:company) {
				
				o.reload();
			}
		}
		break;
		}
	}
	
	@Override
	public void statusObserver(SubjectType type, String id, boolean isStatus) {
		
		// RELOAD and POST have no case here, so a status call with either type reaches no
		// observer.
		switch (type) {
		case USER: {
			
			for (IObserver o:user) {
				
				// The type is passed along so that an observer registered under several types can
				// tell which change it is hearing about.
				o.statusChange(type, id, isStatus);
			}
		}
		break;
		
		case COMPANY: {

			for (IObserver o:company) {
				
				o.statusChange(type, id, isStatus);
			}
		}
		break;
		
		case PRAISE: {

			for (IObserver o:praise) {
				
				o.statusChange(type, id, isStatus);
			}
		}
		break;
		
		case FAVORITE: {

			for (IObserver o:favorite) {
				
				o.statusChange(type, id, isStatus);
			}
		}
		break;
		}
	}
	
	
	public void doReload() {
		
		notifyObserver(SubjectType.RELOAD);
	}
	
	
	public void doPost() {
		
		notifyObserver(SubjectType.POST);
	}
	
	public void doUser() {
		
		notifyObserver(SubjectType.USER);
	}
	
	public void doCompany() {
		
		notifyObserver(SubjectType.COMPANY);
	}
	
	
	public void doStatus(SubjectType type, String id, boolean isStatus) {
		
		statusObserver(type, id, isStatus);
	}
	
}
