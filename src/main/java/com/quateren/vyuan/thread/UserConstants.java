/*
 * Declares two enums of field-name constants and no behaviour.
 */
package com.quateren.vyuan.thread;

public class UserConstants {

    /**
     * Each constant's name() is the identifier exactly as spelled here, including the mixed-case
     * LocationInfo. values() returns constants in declaration order, so inserting one mid-list
     * shifts the ordinal of every constant after it.
     */
    public enum UserWrapperField {
        userId, password, nickname, gender, objGender,
        photoCount,
        memberType, goldAmount, cookieName, cookieValue, cookieMap, workCity, cityName, objMemberId, objAvatar, avatar, locked,
        age, height, marriage, education, salary, sendTime, isVipUser, isReplyUser, objNickname, LocationInfo,
        constellation, animalSign, bloodType, graduateSchool, major, occupation, corporationType, workSituation, incomeDescription,
        deposit, house, car, hometown, regResidence, nationality, nation, faith, sibling, personality, languages, weight, bodyStyle,
        hairstyle, hairColor, feature, eyeColor,

        appearance, charmPart, smoking, drinking, restHabit, exerciseHabit, consumption, romantic,

        children, wantChildren, liveWithInLaws,

        specialties, favoriteSports, favoriteFoods, favoriteBooks, favoriteMusics, favoriteMovies, favoritePrograms, 
        favoriteActions, favoritePlaces, favoritePets,

        labels,

        profileStep,

        hidden,

        userType,
        baseInfoComplete,

		introduce, photoList
    }

    /**
     * Holds thirteen constants; the numbered entries such as age1 and age2 are separate keys, not
     * one field with an index.
     */
    public enum UserMateWrapperField {
        userId, gender, photo,
        age1, age2, height1, height2, education1, education2, workCity1, workCity2, workCity3, marriages
    }

}
