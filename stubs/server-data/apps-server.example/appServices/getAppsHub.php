{
 "Home": [
  {
   "app_name": "Red Frames",
   "app_package": "com.example.redframes",
   "banner": "banners/red.png",
   "Apps": [
    {
     "name": "Red Frames",
     "link": "com.example.redframes",
     "icon": "icons/red.png"
    },
    {
     "name": "Green Camera",
     "link": "com.example.greencamera",
     "icon": "icons/green.png"
    }
   ]
  }
 ],
 "Top": [
  {
   "app_name": "Blue Frames",
   "app_package": "com.example.blueframes",
   "banner": "banners/blue.png",
   "Apps": [
    {
     "name": "Blue Frames",
     "link": "com.example.blueframes",
     "icon": "icons/blue.png"
    },
    {
     "name": "Green Camera",
     "link": "com.example.greencamera",
     "icon": "icons/green.png"
    }
   ]
  }
 ],
 "New": [
  {
   "app_name": "Green Camera",
   "app_package": "com.example.greencamera",
   "banner": "banners/green.png",
   "Apps": [
    {
     "name": "Green Camera",
     "link": "com.example.greencamera",
     "icon": "icons/green.png"
    },
    {
     "name": "Green Camera",
     "link": "com.example.greencamera",
     "icon": "icons/green.png"
    }
   ]
  }
 ],
 "catDetail": [
  {
   "cat_name": "Photo",
   "cat_array": [
    {
     "app_name": "Blue Frames",
     "app_package": "com.example.blueframes",
     "banner": "banners/blue.png",
     "Apps": [
      {
       "name": "Blue Frames",
       "link": "com.example.blueframes",
       "icon": "icons/blue.png"
      },
      {
       "name": "Green Camera",
       "link": "com.example.greencamera",
       "icon": "icons/green.png"
      }
     ]
    }
   ]
  }
 ]
}
