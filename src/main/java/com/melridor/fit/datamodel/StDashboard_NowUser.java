/*
 * Builds the dashboard state for the current user: the weight and activity lists as given, a sleep
 * list rebuilt from the database, and a sorted list of every date with data plus today. For each
 * incoming sleep record it queries the first and last sleep records of that record's calendar day,
 * moves late-evening ones to the next day and keeps one record per date. Each list gets an index
 * starting at its last entry.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.AppConfig;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class StDashboard_NowUser
{
	public StDashboard_NowUser(ArrayList<DbWeightRecord> ListWeightRecord, ArrayList<DbActivityRecord> ListActivityRecord, ArrayList<DbSleepRecord> ListSleepRecord) 
	{
		// A:初始化四個List
		this.ListWeightRecord = ListWeightRecord;    		
    	this.ListActivityRecord = ListActivityRecord;    		
    	
    	ArrayList<DbSleepRecord> SleepList = new ArrayList<DbSleepRecord>();
    	for (DbSleepRecord sr : ListSleepRecord) 
    	{
    		// The window ends at 23:59:59 local time and starts 24 h minus 1 s earlier, e.g. a
    		// record at 22:30 on the 5th gives 00:00:00 to 23:59:59 of the 5th.
    		Date CheckTime = new Date(sr.timestamp.getTime());
    		CheckTime.setHours(23);
    		CheckTime.setMinutes( 59);
    		CheckTime.setSeconds( 59);
    		Date checkStartTime = new Date( CheckTime.getTime() - 24 * 60 * 60 * 1000 + 1000);
    		try 
    		{
    			// The query uses SyncFlow's current member, not the incoming record's memberID.
    			ArrayList<DbSleepRecord> tlist = com.melridor.fit.SyncFlow.ormHelper.QuerySleepRecord_WithTimeStamp_GetFirstAndLast( com.melridor.fit.SyncFlow.getCurrentMemberId(), checkStartTime, CheckTime);
    			Date CheckTime21 = new Date(sr.timestamp.getTime());
        		CheckTime21.setHours(21);
        		CheckTime21.setMinutes(0);
        		CheckTime21.setSeconds(0);
    			for( DbSleepRecord s : tlist )
    			{
    				// records after 21:00 count towards the next day
    				if( s.timestamp.after(CheckTime21) )
    				{
    					// E.g. 22:30 on the 5th moves 24 h to the 6th; both branches round-trip
    					// through isoDateFormat, dropping fields its pattern omits, and change the
    					// queried objects in place.
    					s.timestamp = AppConfig.isoDateFormat.parse(AppConfig.isoDateFormat.format(new Date ( s.timestamp.getTime() + 24 * 60 * 60 * 1000 ) ));
    				}
    				else
    				{
    					s.timestamp = AppConfig.isoDateFormat.parse(AppConfig.isoDateFormat.format(s.timestamp) );
    				}
    				
    				SleepList.add(s);
    			}
    		} 
    		catch (SQLException e) 
    		{
				// On either failure the error is printed and the rest of that day's queried
				// records are not added.
				e.printStackTrace();
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
    	
    	this.ListSleepRecord = new ArrayList<DbSleepRecord>();
    	
    	// Keeps the first record for each distinct timestamp in SleepList order; later equal
    	// timestamps are dropped.
    	for( DbSleepRecord dsb : SleepList )
    	{
    		boolean isFind = false;
    		for( DbSleepRecord sb : this.ListSleepRecord )
    		{
    			if( sb.timestamp.equals(dsb.timestamp) )
    			{
    				isFind = true;
    				break;
    			}
    		}
    		
    		if( !isFind )
    			this.ListSleepRecord.add(dsb);
    	}
		
		// B:設定List初始位置
		this.ListWeightIndex = this.ListWeightRecord.size() - 1;																								
		
		// Each index starts at the last element, so it is -1 for an empty list.
		this.ListActivityIndex = this.ListActivityRecord.size() - 1;																											
									
		this.ListSleepIndex = this.ListSleepRecord.size() - 1;
		
		
		// C:彙整全部時間軸種所有日期
		this.ListSummaryData = new ArrayList<String>();
		// Activity and sleep dates below are added only when not already listed.
		for (DbWeightRecord wr : this.ListWeightRecord)
		{    	   
			this.ListSummaryData.add(AppConfig.isoDateFormat.format(wr.timestamp));                                   
		}
		
		for (DbActivityRecord ar : this.ListActivityRecord)
		{    	              		
			String adate = AppConfig.isoDateFormat.format(ar.timestamp);                                                                
			if (!this.ListSummaryData.contains(adate)) 
			{    		   			
				this.ListSummaryData.add(adate);    		   			   		   	  
			}
		}
											
		for (DbSleepRecord sr : this.ListSleepRecord)
		{    	              		
			String adate = AppConfig.isoDateFormat.format(sr.timestamp);   
			if (!this.ListSummaryData.contains(adate))
			{                    		   			
				this.ListSummaryData.add(adate);                
			}    		
		}
		
		// Today is always included, so ListSummaryIndex is at least 0.
		if( this.ListSummaryData.size() != 0 )
		{
			if(  !this.ListSummaryData.contains(AppConfig.isoDateFormat.format(new Date())))
				this.ListSummaryData.add( AppConfig.isoDateFormat.format(new Date()));
		}
		else
		{
			this.ListSummaryData.add( AppConfig.isoDateFormat.format(new Date()));
		}

		// Sorted as strings, so order follows the characters of isoDateFormat's output.
		Collections.sort(this.ListSummaryData);
		this.ListSummaryIndex = this.ListSummaryData.size() - 1;    		
	}
	
	public ArrayList<DbWeightRecord>  ListWeightRecord;
	public ArrayList<DbActivityRecord>  ListActivityRecord;
	public ArrayList<DbSleepRecord>  ListSleepRecord;
	public ArrayList<String>  ListSummaryData;
	public int  ListWeightIndex = 0; 
	public int  ListActivityIndex = 0; 
	public int  ListSleepIndex = 0; 
	public int  ListSummaryIndex = 0;
}
