/*
 * Declares an empty class with no fields or methods of its own.
 */
package cn.com.quarelor.chinadata_qd.model;

public class TestData {
}
