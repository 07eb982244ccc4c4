// Stands in for the third-party sign-in library's entity handed to client listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
