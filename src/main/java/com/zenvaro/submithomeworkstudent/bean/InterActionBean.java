/*
 * Models the interactive class feed: a list of InterActionData entries, each a recommended answer
 * with its author, question location, and the likes and comments it has received. Most fields are
 * private and read through getters; only isPraise, praises and comments have setters, so those are
 * the parts of an entry that can change after it is built.
 */
package com.zenvaro.submithomeworkstudent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 互动课堂列表
 */
public class InterActionBean implements Serializable {
	/**
	 * No setter; data stays null until filled, and getData returns it as is.
	 */
	private List<InterActionData> data;

	public List<InterActionData> getData() {
		return data;
	}

	/**
	 * 一条被推荐的答案及其点赞、评论
	 */
	public static class InterActionData implements Serializable {
		private String answerId;
		private String userName;
		private String portrait;
		private String answer;
		private String createdTime;
		private String recommendText;
		/** subjective 或其他 */
		private String type;
		private String workbook;
		private String page;
		private String problem;
		/** 0：未赞 */
		private int isPraise;
		/** 0：未评论 */
		public int isCommented;
		/**
		 * getPraises and getComments return these same list objects, so changes made through them
		 * alter this entry.
		 */
		private List<Praises> praises;
		private List<Comments> comments;

		public String getAnswerId() {
			return answerId;
		}

		public String getUserName() {
			return userName;
		}

		public String getPortrait() {
			return portrait;
		}

		public String getAnswer() {
			return answer;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public String getRecommendText() {
			return recommendText;
		}

		public String getType() {
			return type;
		}

		public String getWorkbook() {
			return workbook;
		}

		public String getPage() {
			return page;
		}

		public String getProblem() {
			return problem;
		}

		public int getIsPraise() {
			return isPraise;
		}

		public void setIsPraise(int isPraise) {
			this.isPraise = isPraise;
		}

		public List<Praises> getPraises() {
			return praises;
		}

		public void setPraises(List<Praises> praises) {
			this.praises = praises;
		}

		public List<Comments> getComments() {
			return comments;
		}

		public void setComments(List<Comments> comments) {
			this.comments = comments;
		}

		/**
		 * 评论
		 */
		public static class Comments implements Serializable {
			private String userName;
			private String portrait;
			private String comment;
			private String createdTime;

			public String getUserName() {
				return userName;
			}

			public String getPortrait() {
				return portrait;
			}

			public String getComment() {
				return comment;
			}

			public String getCreatedTime() {
				return createdTime;
			}
		}

		/**
		 * 点赞
		 */
		public static class Praises implements Serializable {
			private String userName;

			public String getUserName() {
				return userName;
			}
		}
	}
}
