/*
 * Declares each table's name and columns in two forms. String constants are what the DAOs use in
 * queries and selections. Runtime-retained Table and Column annotations describe the same names
 * and SQL types for reflection. Each table class extends BaseColumns and so inherits the INTEGER
 * _id column. Every constant's value equals the name in its own Column annotation, and renaming a
 * column means changing both.
 */
package com.pelnetia.catchew.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column and table definitions of the database.
 */
public class DatabaseTables {

	/**
	 * RUNTIME retention with the FIELD target lets reflection read this annotation from the
	 * constant fields; type defaults to TEXT when omitted.
	 */
	@Target( { ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Column {
		/*
		 * The name of the attribute that we are persisting in the database.
		 */
		String name();
		
		/*
		 * The type of the attribute we are persisting in database.
		 */
		String type() default "TEXT" ;
	}

	/**
	 * Marks a table class with its SQL table name, readable at runtime.
	 */
	@Target( { ElementType.TYPE })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Table {
		/*
		 * The name of the table that we are persisting in the database.
		 */
		String name();
	}

	/**
	 * It is abstract and holds only _ID, which every table class below inherits.
	 */
	public abstract class BaseColumns {
		@Column(name = "_id", type = "INTEGER" )
		public static final String _ID = "_id";
	}

	/**
	 * ArticleOwnerDao fills these three columns from a Section's type, name and id, in the order
	 * declared here.
	 */
	@Table(name = "category_article_table")
	public class ArticleOwnerTable extends BaseColumns {
		@Column(name = "article_owner_group_id", type = "TEXT")
		public static final String ARTICLE_OWNER_GROUP_ID = "article_owner_group_id";
		/**
		 * relation article_id, category_name
		 */
		@Column(name = "article_owner_article_id", type = "TEXT")
		public static final String ARTICLE_OWNER_ARTICLE_ID = "article_owner_article_id";
		@Column(name = "article_owner_category_name", type = "TEXT")
		public static final String ARTICLE_OWNER_CATEGORY_NAME = "article_owner_category_name";
	}

	@Table(name = "article_table")
	public class ArticleTable extends BaseColumns {
		@Column(name = "article_id", type = "TEXT")
		public static final String ARTICLE_ID = "article_id";
		@Column(name = "article_title", type = "TEXT")
		public static final String ARTICLE_TITLE = "article_title";
		@Column(name = "article_date", type = "TEXT")
		public static final String ARTICLE_DATE = "article_date";
		@Column(name = "article_detail", type = "TEXT")
		public static final String ARTICLE_DETAIL = "article_detail";
		@Column(name = "article_full_pay_member", type = "TEXT")
		public static final String ARTICLE_FULL_PAY_MEMBER = "article_full_pay_member";
		@Column(name = "article_image_url", type = "TEXT")
		public static final String ARTICLE_IMAGE_URL = "article_image_url";
		@Column(name = "article_pc_web_url", type = "TEXT")
		public static final String ARTICLE_PC_WEB_URL = "article_pc_web_url";
		@Column(name = "article_description_image", type = "TEXT")
		public static final String ARTICLE_DESCRIPTION_IMAGE = "article_description_image";
		/**
		 * These flag columns are TEXT and hold "true" or "false" as written by ArticleDao.
		 */
		@Column(name = "article_is_in_new_arrival_group", type = "TEXT")
		public static final String ARTICLE_IS_IN_NEW_ARRIVAL_GROUP = "article_is_in_new_arrival_group";
		/**
		 * The constant's name lacks "new", but its value and its annotation both read
		 * article_is_in_new_morning_group; queries use the value.
		 */
		@Column(name = "article_is_in_new_morning_group", type ="TEXT")
		public static final String ARTICLE_IS_IN_MORNING_GROUP = "article_is_in_new_morning_group";
		@Column(name = "article_is_in_read_image_group", type = "TEXT")
		public static final  String ARTICLE_IS_IN_READ_IMAGE_GROUP = "article_is_in_read_image_group";
		@Column(name = "article_is_read", type = "TEXT")
		public static final String ARTICLE_IS_READ = "article_is_read";

		@Column(name = "article_is_clip_with_category_name", type = "TEXT")
		public static final String ARTICLE_IS_CLIP_WITH_CATELOGY_NAME = "article_is_clip_with_category_name";
		/**
		 * This is the only INTEGER column besides _id, and ArticleDao reads it with getLong.
		 */
		@Column(name = "article_clipped_time", type = "INTEGER")
		public static final String ARTICLE_CLIPPED_TIME = "article_clipped_time";
	}

	@Table(name = "campaign_table")
	public class CampaignTable extends BaseColumns {
		@Column(name = "campaign_id", type = "TEXT")
		public static final String CAMPAIGN_ID = "campaign_id";
		/**
		 * The title constant refers to the campaign_name column.
		 */
		@Column(name = "campaign_name", type = "TEXT")
		public static final String CAMPAIGN_TITLE = "campaign_name";
		@Column(name = "campaign_date", type = "TEXT")
		public static final String CAMPAIGN_DATE = "campaign_date";
		@Column(name = "campaign_des", type = "TEXT")
		public static final String CAMPAIGN_DESCRIPTION = "campaign_des";
	}

	/**
	 * CategoryDao writes an ArticleGroup's label, detail and name to these three columns, in that
	 * order.
	 */
	@Table(name = "category_table")
	public class CategoryTable extends BaseColumns {
		@Column(name = "category_id", type = "TEXT")
		public static final String CATEGORY_ID = "category_id";
		@Column(name = "category_name", type ="TEXT")
		public static final String CATEGORY_NAME = "category_name";
		@Column(name = "category_group_id", type = "TEXT")
		public static final String CATEGORY_GROUP_ID = "category_group_id";
	}
}
