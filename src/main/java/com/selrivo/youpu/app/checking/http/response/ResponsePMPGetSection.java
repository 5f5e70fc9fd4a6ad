/*
 * Parses a reply into PmpProject entries. Each entry has a code, name, type, sign-in time and
 * IsPmp flag, plus an optional list of PmpSection id and name pairs. Flag and message are recorded
 * first, with error.errormsg replacing the message on a non-zero flag. Without a "response"
 * object, getProjectsLists returns the empty list created with the field. A JSONException keeps
 * the projects added so far.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.PmpProject;
import com.selrivo.youpu.app.checking.bean.PmpSection;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponsePMPGetSection extends Data {

	private static final long serialVersionUID = 1L;

	private ArrayList<PmpProject> projectsLists = new ArrayList<PmpProject>();

	public ResponsePMPGetSection(JSONObject json) {
		super(json);
		try {
			JSONObject jsonObject = new JSONObject(mMessage);
			int flag = jsonObject.optInt("flag", 0);
			String msg = jsonObject.optString("message", "");

			this.setFlag(flag);
			this.setResMessage(msg);

			if (flag != 0) {// 返回错误
				JSONObject errorMsg = jsonObject.optJSONObject("error");
				if (errorMsg != null) {
					this.setResMessage(errorMsg.optString("errormsg"));
				}
			}

			JSONObject response = jsonObject.optJSONObject("response");

			if (response != null) {
				PmpProject pmpProject = null;
				JSONArray Project_array;
				JSONObject Project_obj = null;

				JSONArray SectionInfoArray = null;
				ArrayList<PmpSection> sections = null;
				JSONObject sectionInfo;
				PmpSection section = null;

				projectsLists = new ArrayList<PmpProject>();
				
				Project_array = response.optJSONArray("Project");
				if (Project_array != null) {
					for (int j = 0; j < Project_array.length(); j++) {
						pmpProject = new PmpProject();
						Project_obj = Project_array.getJSONObject(j);
						String ProjectCode = Project_obj.optString("ProjectCode");
						String ProjectName = Project_obj.optString("ProjectName");
						String ProjectType = Project_obj.optString("ProjectType");
						String signIn_dateTime = Project_obj.optString("signIn_dateTime");
						
						// optInt gives 0 for a missing or non-numeric value, so only 1 (or the
						// text "1") marks a project as PMP; a value of 2 gives false.
						pmpProject.setIsPmp(1 == Project_obj.optInt("IsPmp"));
						pmpProject.setProjectCode(ProjectCode);
						pmpProject.setProjectName(ProjectName);
						pmpProject.setProjectType(ProjectType);
						pmpProject.setSignIn_dateTime(signIn_dateTime);
						
						// has() guards the lookup because getJSONArray would throw on a missing
						// key. Resetting to null in the else branch keeps the previous project's
						// array from being reused.
						if (Project_obj.has("SectionInfo")) {
							SectionInfoArray = Project_obj.getJSONArray("SectionInfo");
						}else {
							SectionInfoArray = null;
						}
						if (SectionInfoArray != null) {
							// A fresh list per project keeps projects from sharing one section
							// list, even though the variable is declared outside the loop.
							sections = new ArrayList<PmpSection>();
							for (int m = 0; m < SectionInfoArray.length(); m++) {
								sectionInfo = SectionInfoArray.getJSONObject(m);
								String sectionId = sectionInfo.optString("SectionId");
								String sectionName = sectionInfo.optString("SectionName");
								section = new PmpSection();
								section.setSectionId(sectionId);
								section.setSectionName(sectionName);
								sections.add(section);
							}
							// Projects without SectionInfo skip this call and keep PmpProject's
							// default sections.
							pmpProject.setSections(sections);
						}
						projectsLists.add(pmpProject);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<PmpProject> getProjectsLists() {
		return projectsLists;
	}

}
