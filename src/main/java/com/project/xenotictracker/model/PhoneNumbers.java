/*
 * Holds three phone-number strings that the constructor sets together and the setters replace one
 * at a time; nothing here checks or formats them.
 */
package com.project.xenotictracker.model;

public class PhoneNumbers {

    private String number1;
    private String number2;
    private String number3;

    public PhoneNumbers(String number1, String number2, String number3) {
        this.number1 = number1;
        this.number2 = number2;
        this.number3 = number3;
    }

    public void setNumber3(String number3) {
        this.number3 = number3;
    }

    public void setNumber2(String number2) {
        this.number2 = number2;
    }

    public void setNumber1(String number1) {
        this.number1 = number1;
    }
}
