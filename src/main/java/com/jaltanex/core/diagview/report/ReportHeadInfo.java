/*
 * Holds the header fields of a report and reads or writes them as a plain text file named headinfo
 * in a per-report folder under the application's report directory. The file-based constructor
 * reads the fields in a fixed order and gathers every remaining line into content. save writes the
 * fields back in that same order, one per line, to the path that constructor set.
 */
package com.jaltanex.core.diagview.report;

import com.jaltanex.core.FcarApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReportHeadInfo {
	public String title, carName, carSubName, vin, engine, year, number, owner, tel,content;
	private String filePath;
	
	/**
	 * Every field starts as an empty string; filePath is left null here, since only the file-based
	 * constructor sets it.
	 */
	public ReportHeadInfo() {
		title = "";
		carName = "";
		carSubName = "";
		vin = "";
		engine = "";
		year = "";
		number = "";
		owner = "";
		tel = "";
		content = "";
	}
	
	// The headinfo file holds one value per line, in the field order below.
	public ReportHeadInfo(String fileName) {
		// For example, fileName "r1" gives reportDir + "/r1/headinfo".
		filePath = FcarApplication.getInstance().reportDir + "/" + fileName + "/headinfo";
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream fis = null;
			BufferedReader reader = null;
			try {
				fis = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(fis));
				// If the file has fewer lines than fields, readLine returns null and the remaining
				// fields become null rather than empty.
				title = reader.readLine();
				carName = reader.readLine();
				carSubName = reader.readLine();
				vin = reader.readLine();
				engine = reader.readLine();
				year = reader.readLine();
				number = reader.readLine();
				owner = reader.readLine();
				tel = reader.readLine();
				content = reader.readLine();
				// The content is the rest of the file and may span several lines.
				String line;
				while ((line = reader.readLine()) != null) {
					content += "\n" + line;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// A missing file yields the same empty fields as the no-argument constructor, but
			// filePath is still set so a later save can create the file.
			title = "";
			carName = "";
			carSubName = "";
			vin = "";
			engine = "";
			year = "";
			number = "";
			owner = "";
			tel = "";
			content = "";
		}
	}
	
	public void save() {
		// Deletes any old file and creates the parent folders first, so a report folder that does
		// not exist yet is made on the first save.
		File file = new File(filePath);
		if(file.exists()) {
			file.delete();
		}
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			// getBytes uses the platform default charset, as does the InputStreamReader in the
			// reading constructor. content may hold newlines, so it is written last, where the
			// reader's trailing loop collects every line after tel back into it.
			fos.write((title + "\n").getBytes());
			fos.write((carName + "\n").getBytes());
			fos.write((carSubName + "\n").getBytes());
			fos.write((vin + "\n").getBytes());
			fos.write((engine + "\n").getBytes());
			fos.write((year + "\n").getBytes());
			fos.write((number + "\n").getBytes());
			fos.write((owner + "\n").getBytes());
			fos.write((tel + "\n").getBytes());
			fos.write((content + "\n").getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
