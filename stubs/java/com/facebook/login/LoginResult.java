// Stand-in for the Facebook SDK's LoginResult: a successful login (LorreRelFacebook reads nothing from it).
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
